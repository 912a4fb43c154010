package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 在售省份
 */
public class SaleProvinceBean implements Serializable {
}
