/*
 * Card handler that reuses DefaultCardHandler entirely and only reports GUANG_XI as its channel.
 * Its constructor passes the Context to the parent and rethrows any Exception the parent
 * constructor raises.
 */
package com.solnorix.etc.guangxi;

import android.content.Context;

import com.solnorix.etc.jiangsu.DefaultCardHandler;

/**
 * 广西（4501）卡：0015 与陕西、江苏卡同一格式，按默认方式读卡，暂不支持圈存
 */
public class GuangxiCardHandler extends DefaultCardHandler {

    public GuangxiCardHandler(Context context) throws Exception {
        super(context);
    }

    @Override
    protected EtcChannel getChannel() {
        return EtcChannel.GUANG_XI;
    }
}
