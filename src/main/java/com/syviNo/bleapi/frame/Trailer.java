/*
 * Package-private holder pairing a string key with an integer count.
 */
package com.syviNo.bleapi.frame;

class Trailer {
    public String key;
    public int count;
}
