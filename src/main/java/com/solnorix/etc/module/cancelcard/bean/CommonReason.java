/*
 * A reason with an int id and a name, a reasonDes that can be set after parsing, and popWin fields
 * giving the type, title, content, button name and url of its pop-up.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * One cancel or change reason, with the retain pop-up the server attaches to it.
 */
public class CommonReason implements Serializable {
    public int id;
    public String name, reasonDes;
    public int popWinType;
    public String popWinTitle, popWinContent, popWinButtonName, popWinUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setReasonDes(String reasonDes) {
        this.reasonDes = reasonDes;
    }
}
