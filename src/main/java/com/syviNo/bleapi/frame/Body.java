/*
 * Package-private name and value pair of strings with public fields.
 */
package com.syviNo.bleapi.frame;

class Body {
    public String name;
    public String value;
}
