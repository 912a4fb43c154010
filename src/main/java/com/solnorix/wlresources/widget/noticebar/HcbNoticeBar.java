package com.solnorix.wlresources.widget.noticebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.wlresources.R;

/**
 * One-line notice with a close button that hides the bar.
 */
public class HcbNoticeBar extends LinearLayout {
    private final TextView mMessage;

    public HcbNoticeBar(Context context) {
        this(context, null);
    }

    public HcbNoticeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HcbNoticeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.hcb_notice_bar, this, true);
        mMessage = findViewById(R.id.hcb_notice_bar_message);
        ImageView close = findViewById(R.id.hcb_notice_bar_image_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    public HcbNoticeBar setMessage(int messageId) {
        mMessage.setText(messageId);
        return this;
    }

    public HcbNoticeBar setMessage(CharSequence message) {
        mMessage.setText(message);
        return this;
    }
}
