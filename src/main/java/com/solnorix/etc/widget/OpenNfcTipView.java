/*
 * Overlay that asks the user to turn on NFC. Its inflated buttons all share one click listener.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.solnorix.phantom.plugin.etc.R;

/**
 * 提示打开 NFC 的覆盖层：打开设置、返回、改用读卡器
 */
public class OpenNfcTipView extends FrameLayout {
    /**
     * Listener ids for setCallListener; a button added to the layout needs its id here to report
     * clicks.
     */
    private static final int[] BUTTONS = {R.id.tv_nfc_open, R.id.tv_nfc_back, R.id.tv_nfc_switch,
            R.id.tv_nfc_switch_ex, R.id.tv_nfc_cancel};

    public OpenNfcTipView(Context context) {
        this(context, null);
    }

    public OpenNfcTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.v_open_nfc_tip, this, true);
        // Clickable so the overlay takes taps itself instead of passing them to the views beneath
        // it.
        setClickable(true);
    }

    /**
     * Every button reports to the listener, which tells them apart by view id.
     */
    public void setCallListener(OnClickListener listener) {
        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(listener);
        }
    }
}
