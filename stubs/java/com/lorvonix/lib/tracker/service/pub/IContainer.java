// Stand-in for the maker's tracker library IContainer: a screen holding pages, named for tracking.
package com.lorvonix.lib.tracker.service.pub;

public interface IContainer {
    String getContentPageName();
}
