/*
 * Holds one filter option: its shown title and the integer type the bar branches on.
 */
package com.solnorix.etc.widget.filter;

import java.io.Serializable;

public class FilterBean implements Serializable {

    // 标题
    public String title;
    // 类型
    public int type;

    public FilterBean(String title, int type) {
        this.title = title;
        this.type = type;
    }

}
