/*
 * DialogTip with its cancel button hidden, whose title and text are set in one call.
 */
package com.solnorix.etc.widget;

import android.content.Context;

/**
 * 提示卡片在其它 App 办理的弹窗：一个“知道了”按钮
 */
public class OtherAppDetailDialogTip extends DialogTip {

    public OtherAppDetailDialogTip(Context context) {
        super(context);
        mContext = context;
        showCancelButton(false);
    }

    public void setTitleAndTip(String title, String tip) {
        setContentTitle(title);
        setContentText(tip);
    }
}
