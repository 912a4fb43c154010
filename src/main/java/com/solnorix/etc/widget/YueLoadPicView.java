/*
 * Shows a prompt offering to load pictures for a login and reports the user's choice.
 * showLoadPicTip stores the GdPicInfo, sets the title from the login name and the cancel button's
 * label from a config flag, logs a show event and makes the view visible. Each button hides the
 * view, logs its own click and then forwards to the caller's listener, which can read the stored
 * info through getPicInfo.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.model.entities.GdPicInfo;
import com.solnorix.etc.track.TrackerDataReport;
import com.solnorix.phantom.plugin.etc.R;

public class YueLoadPicView extends LinearLayout {
    private Button mBtnYueCancel;
    private Button mBtnYueLoad;
    private TextView mTvTitleTip;
    private View.OnClickListener mCallClickListener;
    private GdPicInfo mGdPicInfo;

    public YueLoadPicView(Context context) {
        super(context);
        this.mContext = context;
        initialize();
    }

    public YueLoadPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initialize();
    }

    private Context mContext;

    /**
     * Inflates the layout to fill this view, looks up the title and buttons, sets the
     * HTML-rendered body text once, then wires the buttons.
     */
    private void initialize() {
        this.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        View view = inflater.inflate(R.layout.yue_load_pic_view, this, false);
        if (view != null) {
            this.addView(view, params);
            mTvTitleTip = (TextView) this.findViewById(R.id.tv_yue_title);
            mBtnYueCancel = (Button) this.findViewById(R.id.btn_yue_cancel);
            mBtnYueLoad = (Button) this.findViewById(R.id.btn_yue_load);

            TextView textView = (TextView) this.findViewById(R.id.tv_load_context);
            textView.setText(Html.fromHtml(mContext.getString(R.string.yue_load_pic_content)));
            registerListener();
        }
    }

    public void setCallListener(View.OnClickListener listener) {
        mCallClickListener = listener;
    }

    /**
     * The cancel button reads cancel_recharge when forceLoadPic is true and continue_recharge
     * otherwise; the label is recomputed on every call because the config may change.
     */
    public void showLoadPicTip(GdPicInfo gdPicInfo, String loginName) {

        if (forceLoadPic()) {
            mBtnYueCancel.setText(mContext.getString(R.string.cancel_recharge));
        } else {
            mBtnYueCancel.setText(mContext.getString(R.string.continue_recharge));
        }

        TrackerDataReport.reportClickedData("yue_load_pic_show_tip");
        mGdPicInfo = gdPicInfo;
        mTvTitleTip.setText(mContext.getString(R.string.yue_user, loginName));
        this.setVisibility(VISIBLE);
    }

    /**
     * Info from the latest showLoadPicTip call; null before the first call.
     */
    public GdPicInfo getPicInfo() {
        return mGdPicInfo;
    }

    private void registerListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons hide the view first, then log their click, then forward to the
                // caller, who tells them apart by v.getId().
                switch (v.getId()) {
                    case R.id.btn_yue_cancel:
                        YueLoadPicView.this.setVisibility(GONE);
                        TrackerDataReport.reportClickedData("yue_load_pic_cancel");
                        if (mCallClickListener != null) {
                            mCallClickListener.onClick(v);
                        }
                        break;
                    case R.id.btn_yue_load:
                        YueLoadPicView.this.setVisibility(GONE);
                        TrackerDataReport.reportClickedData("yue_load_pic_load");
                        if (mCallClickListener != null) {
                            mCallClickListener.onClick(v);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        if (mBtnYueCancel != null) {
            mBtnYueCancel.setOnClickListener(listener);
        }
        if (mBtnYueLoad != null) {
            mBtnYueLoad.setOnClickListener(listener);
        }

    }

    /**
     * True only when the config string equals "true" exactly; a missing key falls back to "false",
     * and values such as "TRUE" also give false.
     */
    public boolean forceLoadPic() {
        String configVal = ConfigManager.getString("etc_4401_force_load_pic", "false");
        return "true".equals(configVal);
    }
}
