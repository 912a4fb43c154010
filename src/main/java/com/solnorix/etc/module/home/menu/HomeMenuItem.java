package com.solnorix.etc.module.home.menu;

import android.app.Activity;

/**
 * 我的ETC页菜单入口
 */
public interface HomeMenuItem {
    /**
     * 获取菜单item的图标
     */
    int getIconRes();

    /**
     * 获取菜单item的标题
     */
    int getTitleRes();

    /**
     * 点击后跳转
     */
    void onItemClick(Activity act);
}
