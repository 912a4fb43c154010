// Stand-in for the maker's router (xavier) FilterChain: runs the filters in order, then the route.
package com.lorvonix.lib.xavier;

import java.util.List;

public class FilterChain {
    private final List<RouterFilter> filters;
    private final RouterFilter target;
    private int next;

    /** target runs after the last filter and fills the response (its chain argument is this). */
    public FilterChain(List<RouterFilter> filters, RouterFilter target) {
        this.filters = filters;
        this.target = target;
    }

    public void doFilter(RouterRequest request, RouterResponse response) {
        if (next < filters.size()) {
            filters.get(next++).doFilter(request, response, this);
        } else if (next++ == filters.size()) {
            target.doFilter(request, response, this);
        }
    }
}
