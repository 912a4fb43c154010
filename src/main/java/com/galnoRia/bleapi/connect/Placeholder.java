/*
 * A stateless class whose getLabel returns a fixed empty label.
 */
package com.galnoRia.bleapi.connect;

public class Placeholder {
    public String getLabel() {
        return "";
    }
}
