// Stand-in for the maker's router (xavier) filter type: sees each request before its route and
// either passes it on through the chain or answers it (for example with a redirect).
package com.lorvonix.lib.xavier;

public interface RouterFilter {
    void doFilter(RouterRequest request, RouterResponse response, FilterChain chain);
}
