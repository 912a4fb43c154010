// Stand-in for the host's SwipeMenuListView library: called when the list reaches its end and
// the next page should load.
package com.solnorix.swipemenulistview;

public interface FooterRefreshListener {
    void onFooterRefresh();
}
