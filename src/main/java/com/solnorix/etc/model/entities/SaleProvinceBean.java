package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 可办卡省份
 */
public class SaleProvinceBean implements Serializable {
}
