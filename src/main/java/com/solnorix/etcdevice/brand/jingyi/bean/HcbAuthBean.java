/*
 * Serializable reply holder pairing a status string with an HcbHttpContent payload.
 */
package com.solnorix.etcdevice.brand.jingyi.bean;

import java.io.Serializable;

public class HcbAuthBean implements Serializable {

    public String status;
    public HcbHttpContent content;

}
