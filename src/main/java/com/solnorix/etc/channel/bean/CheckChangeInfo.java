/*
 * Serializable holder of three string fields, each empty by default.
 */
package com.solnorix.etc.channel.bean;

import java.io.Serializable;

public class CheckChangeInfo implements Serializable {
    public String changeCardSuccess = "";
    public String changeObuSuccess = "";
    public String nextInterface = "";

}
