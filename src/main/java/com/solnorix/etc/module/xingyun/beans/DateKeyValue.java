/*
 * A simple holder whose selection flag is public and changed in place.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;

/**
 * One month of the month picker: key is the month sent to the server, value the text shown.
 */
public class DateKeyValue implements Serializable {
    public String key, value;
    public boolean isSelected;

    /**
     * Starts unselected; the three-argument form sets the flag explicitly.
     */
    public DateKeyValue(String key, String value) {
        this(key, value, false);
    }

    public DateKeyValue(String key, String value, boolean isSelected) {
        this.key = key;
        this.value = value;
        this.isSelected = isSelected;
    }
}
