// Stand-in for the host app's Region: one province, city or district of the host's region table.
package com.solnorix.host.region;

public class Region {
    public long id;
    public String name;

    public Region() {
    }

    public Region(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
