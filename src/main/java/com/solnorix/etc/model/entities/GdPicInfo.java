/*
 * Card number with photo status strings.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 广东车主证件照片状态
 */
public class GdPicInfo implements Serializable {
    public String cardNo;
    public String isFull;
    public String vehicleLisType;
}
