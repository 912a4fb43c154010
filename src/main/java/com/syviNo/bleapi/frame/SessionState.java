/*
 * Holds a Header, a Body and a Trailer, each created with the state.
 */
package com.syviNo.bleapi.frame;

class SessionState {
    public Header connectionParams = new Header();
    public Body transferParams = new Body();
    public Trailer errorInfo = new Trailer();
}
