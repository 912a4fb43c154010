/*
 * Holds the data for the home-page guide dialog: title, content, coupon rows, buttons, and an id
 * that is appended to analytics event names. Every nested type is Serializable as well.
 */
package com.solnorix.etc.widget;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * desc: 首页业务引导的数据Bean
 */
public class EtcBusinessGuideBean implements Serializable {

    public String title;
    public String content;
    public List<CouponListBean> couponList;
    public List<ButtonListBean> buttonList;
    public String id;

    public static class CouponListBean implements Serializable {

        public String title;
        public String tip;
        public String content;
    }

    public static class ButtonListBean implements Serializable {

        public static final int TYPE_BUTTON_0 = 0;
        public static final int TYPE_BUTTON_1 = 1;

        public String name;
        /**
         * 1 selects the fee07b button style. 0 and any other value get the white style.
         */
        public int type;
        /**
         * When this equals "TEXT", ignoring case, the dialog closes without navigating.
         */
        public String forwardType ;
        public String forwardUrl;

        @Retention(RetentionPolicy.SOURCE)
        public @interface ButtonType {
        }
    }
}
