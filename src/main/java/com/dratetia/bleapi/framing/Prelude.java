/*
 * Plain holder for a label string and a text string.
 */
package com.dratetia.bleapi.framing;

class Prelude {
    public String label;
    public String text;

}
