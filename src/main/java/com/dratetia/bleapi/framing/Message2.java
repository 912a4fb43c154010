package com.dratetia.bleapi.framing;

public class Message2 {

    public Head head;
    public Codecs body;
    public Message2(){
        head = new Head();
        body = new Codecs();
    }
}
