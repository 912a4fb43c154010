// Stand-in for the maker's advertisement library Advertisement: one ad of a position.
package com.lorvonix.biz.advertisement;

public class Advertisement {
    public long id;
    public int positionCode;
    public String pictures;
    public String description;
    public String videoUrl;
    /** Where a tap leads (a router URL or a web address). */
    public String url;
    public int sort;
    public long updateTime;

    public long getId() {
        return id;
    }

    public int getPositionCode() {
        return positionCode;
    }
}
