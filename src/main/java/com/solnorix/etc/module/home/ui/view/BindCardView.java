/*
 * Contract a presenter uses to push bind-card data to its screen: an image URL to load, tip text,
 * and an int that selects the bind-card type.
 */
package com.solnorix.etc.module.home.ui.view;

import com.solnorix.etc.mvp.MvpView;

public interface BindCardView extends MvpView {

    /**
     * 加载绑卡图片
     */
    void loadBindCardImg(String url);

    /**
     * 展示绑卡文案
     */
    void setBindCardTipText(String tip);

    /**
     * 切换绑卡类型
     */
    void switchBindCardType(int type);

}
