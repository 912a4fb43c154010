/*
 * The only constructor sets palateNo and palateColor; tips stays null until it is assigned.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * The fast-open entry offered on the card list: plate, plate colour and tip text.
 */
public class FastOpenEnterBean implements Serializable {
    public String palateNo, palateColor, tips;

    public FastOpenEnterBean(String palateNo, String palateColor) {
        this.palateNo = palateNo;
        this.palateColor = palateColor;
    }
}
