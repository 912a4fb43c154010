/*
 * Holds five values and renders them through toString as one ampersand-joined key=value string.
 */
package com.jalletix.bluetoothobu.bean;

import java.io.Serializable;

public class ServiceInfo implements Serializable {

    private String a_cid;
    private String a_rnd;
    private int a_cbb;
    private String a_m1;
    private String a_no;

    @Override
    public String toString() {
        // Always inserts a_pt=null between a_cid and a_rnd, inserts values as they are, prints
        // unset strings as null and a_cbb in decimal; for example a_cid X, a_rnd R, a_cbb 5, a_m1
        // unset and a_no N give a_cid=X&a_pt=null&a_rnd=R&a_cbb=5&a_m1=null&a_no=N.
        return "a_cid=" + a_cid +
            "&a_pt=null"
            + "&a_rnd=" + a_rnd
            + "&a_cbb=" + a_cbb
            + "&a_m1=" + a_m1
            + "&a_no=" + a_no;
    }

    public int getA_cbb() {
        return this.a_cbb;
    }

    public void setA_cbb(int a_cbb) {
        this.a_cbb = a_cbb;
    }

    public String getA_cid() {
        return this.a_cid;
    }

    public void setA_cid(String a_cid) {
        this.a_cid = a_cid;
    }

    public String getA_rnd() {
        return this.a_rnd;
    }

    public void setA_rnd(String a_rnd) {
        this.a_rnd = a_rnd;
    }

    public String getA_m1() {
        return this.a_m1;
    }

    public void setA_m1(String a_m1) {
        this.a_m1 = a_m1;
    }

    public String getA_no() {
        return this.a_no;
    }

    public void setA_no(String a_no) {
        this.a_no = a_no;
    }
}
