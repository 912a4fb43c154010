package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 订单搭售项
 */
public class InsuranceItem implements Serializable {
}
