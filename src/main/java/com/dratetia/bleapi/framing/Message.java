/*
 * Pairs a header with a body, both created empty when the message is constructed.
 */
package com.dratetia.bleapi.framing;

public class Message {

    public Head head;
    public Codecs body;
    public Message(){
        head = new Head();
        body = new Codecs();
    }
}
