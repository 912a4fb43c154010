package com.solnorix.etc.guangxi;

import android.content.Context;

import com.solnorix.etc.jiangsu.DefaultCardHandler;

/**
 * 广西卡（网络号 4501）：读卡与其他渠道相同，圈存写卡未适配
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
