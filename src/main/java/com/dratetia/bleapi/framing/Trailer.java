/*
 * Plain holder for a tag string and a numeric count.
 */
package com.dratetia.bleapi.framing;

class Trailer {
    public String tag;
    public int count;
}
