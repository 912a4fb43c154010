/*
 * Serializable holder with one public field, vanNumber, and no behavior.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

public class VanBean implements Serializable{
    public String vanNumber;
}
