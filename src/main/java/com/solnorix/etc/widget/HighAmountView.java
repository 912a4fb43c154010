/*
 * Shows a high-amount prompt with change and not-change buttons. The caller sets the tip with
 * setHighAmountTip, which also labels the not-change button with the current order amount, and
 * registers a listener with setCallListener. Each button reports a click event to
 * TrackerDataReport and passes the view to that listener, which tells the buttons apart by id. The
 * panel never changes its own visibility, so showing and hiding it is left to the caller.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.track.TrackerDataReport;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 用途：高额提示，提供更换/不更换选项
 */
public class HighAmountView extends LinearLayout {
    private Context mContext;

    private TextView mTvChangeTip;

    private Button mBtnNotChange;
    private Button mBtnChange;

    private OnClickListener mCallClickListener;

    public HighAmountView(Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    public HighAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialize();
    }

    private void initialize() {
        removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final LayoutParams subParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        View subView = inflater.inflate(R.layout.high_amount_view, this, false);
        if (subView != null) {
            addView(subView, subParams);
            mTvChangeTip = findViewById(R.id.tv_change_tip);
            mBtnNotChange = findViewById(R.id.btn_not_change);
            mBtnChange = findViewById(R.id.btn_change);
            // An empty handler on the root makes it consume taps, so touches do not pass through
            // the panel to the views beneath it.
            subView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //拦截点击事件
                }
            });
            registerListener();
        }
    }

    public void setCallListener(OnClickListener listener) {
        mCallClickListener = listener;
    }

    public void setHighAmountTip(String content) {
        if (mTvChangeTip != null) {
            mTvChangeTip.setText(content);
        }
        // The button label is only formatted when order info exists; otherwise it keeps its layout
        // text.
        if (mBtnNotChange != null && BindCardStore.getOrderInfo() != null) {
            mBtnNotChange.setText(mContext.getString(R.string.high_amount_not_change, BindCardStore.getOrderInfo().amount));
        }
    }

    private void registerListener() {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exceptions from the listener or from reporting are caught and printed, so they
                // do not leave the click handler.
                try {
                    switch (v.getId()) {
                        // The order differs between the two branches. Not-change forwards first
                        // and then reports, while change reports first, so if the listener throws,
                        // only the not-change event goes unreported.
                        case R.id.btn_not_change:
                            if (mCallClickListener != null) {
                                mCallClickListener.onClick(v);
                            }
                            TrackerDataReport.reportClickedData("HighAmountView_not_change");
                            break;
                        case R.id.btn_change:
                            TrackerDataReport.reportClickedData("HighAmountView_change");
                            if (mCallClickListener != null) {
                                mCallClickListener.onClick(v);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        if (mBtnChange != null) {
            mBtnChange.setOnClickListener(listener);
        }

        if (mBtnNotChange != null) {
            mBtnNotChange.setOnClickListener(listener);
        }
    }
}
