/*
 * Plain holder for a type string and a data string.
 */
package com.dratetia.bleapi.framing;

class Envelope {
    public String type;
    public String data;
}
