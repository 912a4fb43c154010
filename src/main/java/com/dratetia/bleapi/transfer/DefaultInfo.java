package com.dratetia.bleapi.transfer;

public class DefaultInfo {

    /**
     * 返回 {@link String } 字符串类型
     */
    public String getDescription() {
        // Constant result; the class holds no state to describe.
        return "";
    }

}
