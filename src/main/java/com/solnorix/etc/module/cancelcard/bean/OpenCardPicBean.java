/*
 * Three id and url pairs: ID card front, ID card back and the vehicle front photo.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * Photos kept from the card's opening, offered again in the cancel form.
 */
public class OpenCardPicBean implements Serializable {
    public String icFrontId, icFrontUrl, icBackId, icBackUrl, vehicleFrontId, vehicleFrontUrl;
}
