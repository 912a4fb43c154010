/*
 * Plain holder of one button. The id is a primitive int, so a button whose id was never set reads
 * as 0.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * One action button of a cancel-order row: the id it is given and its label.
 */
public class ButtonInfoBean implements Serializable {
    public int id;
    public String name;
}
