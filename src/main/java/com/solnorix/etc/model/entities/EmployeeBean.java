/*
 * Salesperson's name, phone and distance.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 附近业务员
 */
public class EmployeeBean implements Serializable {
    public String name;
    public String tel;
    public String distance;
}
