/*
 * Notice bar variant that lets the message wrap to at most five lines. Each message setter raises
 * the message view's line limit before handing off to HcbNoticeBar. setMessageAndShowRight also
 * shows the close image with a caller-given drawable and makes it non-clickable, so taps on it do
 * not act as a click.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.wlresources.widget.noticebar.HcbNoticeBar;

public class HcbNoticeBarMultiLines extends HcbNoticeBar {

    public HcbNoticeBarMultiLines(Context context) {
        super(context);
    }

    public HcbNoticeBarMultiLines(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HcbNoticeBarMultiLines(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public HcbNoticeBar setMessage(int messageId){
        // Looked up on every call and cast with no null check, so the layout the base class
        // inflates must contain this id.
        TextView tv = (TextView)findViewById(R.id.hcb_notice_bar_message);
        tv.setMaxLines(5);
        return super.setMessage(messageId);
    }

    @Override
    public HcbNoticeBar setMessage(CharSequence messageStr) {

        TextView tv = (TextView)findViewById(R.id.hcb_notice_bar_message);
        tv.setMaxLines(5);
        return super.setMessage(messageStr);
    }

    public HcbNoticeBar setMessageAndShowRight(int messageId,int imageResId){
        TextView tv = (TextView)findViewById(R.id.hcb_notice_bar_message);
        tv.setMaxLines(5);
        ImageView ivClose = (ImageView)findViewById(R.id.hcb_notice_bar_image_close);
        ivClose.setVisibility(VISIBLE);
        ivClose.setImageResource(imageResId);
        ivClose.setClickable(false);
        return super.setMessage(messageId);
    }
}
