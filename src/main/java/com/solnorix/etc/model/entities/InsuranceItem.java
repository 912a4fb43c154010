package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 订单附带的第三方（保险）订单
 */
public class InsuranceItem implements Serializable {
}
