/*
 * Holds a user's membership status and days left before expiry, where status 0 marks an active
 * member.
 */
package com.solnorix.etc.module.vip;

import java.io.Serializable;

public class VipInfoBean implements Serializable {

    /**
     * 当前用户的会员状态，0 表示有效会员
     */
    public int status;

    /**
     * 距离超期剩余的天数
     */
    public String expireDayNum;

    public boolean isVip() {
        return status == 0;
    }


    public long getExpireDayNum() {
        try {
            return Long.parseLong(expireDayNum);
        } catch (Exception e) {
            // A null, empty or non-numeric day count gives -1, not an exception.
            return -1;
        }

    }
}
