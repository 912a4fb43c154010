/*
 * Serializable courier summary whose helpers turn total and courierStatus into yes/no answers for
 * display.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * Devices on their way to the user.
 */
public class ExpressingBean implements Serializable {
    public String courierCompany, trackingNumber, courierStatus;
    public int total;

    public boolean isHaveOrders() {
        return total > 0;
    }

    public boolean isMultiOrders() {
        // A total of 1 is a single order, and 2 or more is several. Zero or a negative total means
        // neither.
        return total > 1;
    }

    public boolean isHaveStatus() {
        // Null and empty both count as no status.
        return courierStatus != null && !courierStatus.isEmpty();
    }
}
