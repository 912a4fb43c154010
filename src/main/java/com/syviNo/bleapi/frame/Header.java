/*
 * Package-private holder for a name string and a value string.
 */
package com.syviNo.bleapi.frame;

class Header {
    public String name;
    public String value;
}
