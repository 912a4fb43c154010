/*
 * Contract for a home entry: an enabled flag and the route it opens.
 */
package com.solnorix.etc.module.home.menu;

public interface HomeEntry {

    boolean isEnabled();

    String getRouteUrl();

}
