package com.solnorix.etc.model.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 网点工作人员
 */
public class EmployeeBean implements Serializable {
    public String name;
    public String tel;
    /** Distance in metres. */
    public String distance;
    public List<String> servicesList;
}
