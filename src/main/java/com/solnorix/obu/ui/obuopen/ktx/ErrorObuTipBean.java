/*
 * One remotely configured error-tip rule; keep counts only when it is exactly "true".
 */
package com.solnorix.obu.ui.obuopen.ktx;

import java.io.Serializable;

public class ErrorObuTipBean implements Serializable {
    public String userTip = "";
    public String sourceErr = "";
    // 是否保留源错误信息
    public String keep = "";
    public String netNo = "";

}
