package com.solnorix.etc.module.home.menu;

/**
 * 首页入口信息
 */
public interface HomeEntryInfo {
    /**
     * 入口路由
     *
     * @return 路由
     */
    String getRoute();

    /**
     * 是否可见
     */
    boolean isVisible();
}
