// Stand-in for the host's SwipeMenuListView library: called when the list is pulled down to refresh.
package com.solnorix.swipemenulistview;

public interface HeaderRefreshListener {
    void onHeaderRefresh();
}
