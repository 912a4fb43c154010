package com.solnorix.etc.guangxi;

import android.content.Context;

import com.solnorix.etc.jiangsu.DefaultCardHandler;

/**
 * 广西（八桂行）卡：读卡与流水同默认渠道，终端号取广西渠道；圈存暂不支持
 */
public class GuangxiCardHandler extends DefaultCardHandler {

    public GuangxiCardHandler(Context context) throws Exception {
        super(context);
    }

    @Override
    protected EtcChannel getChannel() {
        return EtcChannel.GUANG_XI;
    }

    @Override
    protected String unsupportedTip() {
        return "广西八桂行卡暂不支持圈存充值";
    }
}
