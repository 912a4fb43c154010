// Stand-in for the maker's simple cache CacheEntry: a stored text and when it was saved.
package com.lorvonix.lib.lib_simpcache;

public class CacheEntry {
    public final String data;
    public final long time;

    public CacheEntry(String data, long time) {
        this.data = data;
        this.time = time;
    }
}
