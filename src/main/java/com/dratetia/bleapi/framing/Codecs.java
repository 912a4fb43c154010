/*
 * Groups one new Prelude, Envelope and Trailer; only this package can create it.
 */
package com.dratetia.bleapi.framing;

public class Codecs {
    public Prelude bleState = new Prelude();
    public Envelope obuState = new Envelope();
    public Trailer offState = new Trailer();

    Codecs() {
    }

}
