/*
 * Serializable holder of tracking number, courier company and status as text.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * The EMS order that carries a CCB card.
 */
public class CcbEmsOrderBean implements Serializable {
    public String trackingNumber, courierCompany, status;
}
