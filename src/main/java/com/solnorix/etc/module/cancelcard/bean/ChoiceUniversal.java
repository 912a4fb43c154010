/*
 * Wraps one string. getTitle and toString both return it unchanged, so whichever way it is read,
 * the same text is shown.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * One plain text choice of a bottom sheet.
 */
public class ChoiceUniversal implements Serializable {
    public String text;

    public ChoiceUniversal(String text) {
        this.text = text;
    }

    public CharSequence getTitle() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
