/*
 * date is a long; blueStatus is read through isBlueStatus, and the status texts are strings.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * One step of a cancel order's progress log.
 */
public class StatusBean implements Serializable {
    public long date;
    public String status, subStatus, subDescription;
    public boolean blueStatus;

    public boolean isBlueStatus() {
        return blueStatus;
    }
}
