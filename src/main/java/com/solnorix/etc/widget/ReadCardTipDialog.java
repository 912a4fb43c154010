/*
 * Shows a full-screen tip dialog about card reading, with a title, a tip, an optional error line,
 * a device-type line, up to two buttons and a close image. Callers set texts, a color, listeners
 * and visibility flags through the setters, and onCreate copies those fields into the views once.
 * The setters therefore only take effect when called before the dialog is first shown. The device
 * line comes from the NFC read mode or the cached OBU device value. The cancel button runs either
 * the course-page route or the cancel listener, never both.
 */
package com.solnorix.etc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.storage.cache.CacheStore;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.ErrTipInfo;
import com.solnorix.etc.utils.ReportErrorEnum;
import com.solnorix.etc.utils.ReadCardWayHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.track.TrackHelper;

public class ReadCardTipDialog extends Dialog {

    protected Context mContext;

    private String mTitle;
    private String mTip;
    private String mErr;
    private String mCancelText;
    private String mOkText;

    /**
     * Both buttons start visible; hiding either one also hides the shared divider v_co_line.
     */
    private boolean mShowConfirm = true;
    private boolean mShowCancel = true;
    /**
     * Holds a color resource id that is resolved through getResources().getColor(); 0 means no
     * override, so the layout's color stays.
     */
    private int mOkColor = 0;
    private String mDevice;
    private boolean mShowImgClose = false;
    /**
     * Set to true by setShowCloseButton; once true, the cancel button opens the course page
     * instead of calling mClickCancelListener.
     */
    private boolean mSeeCourse = false;

    /**
     * 点击确定按钮的响应函数
     */
    private View.OnClickListener mClickOkListener;

    /**
     * 点击取消性质的按钮的响应函数
     */
    private View.OnClickListener mClickCancelListener;

    public ReadCardTipDialog(Context context) {
        super(context, R.style.write_dialog);
        mContext = context;
    }

    /**
     * Runs once, when the dialog is first created, so later setter calls don't reach the views.
     * Each view is null-checked, and each text is applied only when it is non-empty, so unset
     * fields keep the layout's defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_card_tip_pop_win);
        TextView tvTitle = (TextView) findViewById(com.lorvonix.lib.advert.view.R.id.tv_title);
        TextView tvTip = (TextView) findViewById(R.id.tv_tip);
        TextView tvErr = (TextView) findViewById(R.id.tv_err);
        TextView tvDevice = (TextView) findViewById(R.id.tv_device);
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        TextView tvOk = (TextView) findViewById(R.id.tv_ok);
        ImageView imageClose = (ImageView) findViewById(R.id.image_close);
        View vCoLine = findViewById(R.id.v_co_line);

        //监听
        if (tvCancel != null) {
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the course route or the cancel listener runs,
                    // and only one of the two runs.
                    ReadCardTipDialog.this.dismiss();
                    if (mSeeCourse) {
                        seeCourse();
                    } else if (mClickCancelListener != null) {
                        mClickCancelListener.onClick(v);

                    }
                }
            });
        }

        if (tvOk != null) {
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here the listener runs first and the dialog is dismissed after it returns,
                    // which is the reverse of the cancel path.
                    if (mClickOkListener != null) {
                        mClickOkListener.onClick(v);
                    }
                    ReadCardTipDialog.this.dismiss();
                }
            });
        }

        if (imageClose != null) {
            imageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close image only dismisses; it calls neither listener.
                    ReadCardTipDialog.this.dismiss();
                }
            });
        }

        //值
        showDeviceInfo();
        // showDeviceInfo() has just filled mDevice from the read mode at creation time, before any
        // values are applied.
        if (tvTip != null && !TextUtils.isEmpty(mTip)) {
            tvTip.setText(mTip);
        }
        // The error line is made visible only when there is error text, for example one found by
        // setContentTipAndErr.
        if (tvErr != null && !TextUtils.isEmpty(mErr)) {
            tvErr.setText(mErr);
            tvErr.setVisibility(View.VISIBLE);
        }
        if (tvTitle != null && !TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        }
        if (tvDevice != null && !TextUtils.isEmpty(mDevice)) {
            tvDevice.setText(mDevice);
        }
        if (tvOk != null && !TextUtils.isEmpty(mOkText)) {
            tvOk.setText(mOkText);
        }
        if (tvCancel != null && !TextUtils.isEmpty(mCancelText)) {
            tvCancel.setText(mCancelText);
        }
        if (tvOk != null && mOkColor != 0 && mContext != null) {
            tvOk.setTextColor(mContext.getResources().getColor(mOkColor));
        }
        //隐藏
        if (!mShowConfirm) {
            if (tvOk != null) {
                tvOk.setVisibility(View.GONE);
            }
            if (vCoLine != null) {
                vCoLine.setVisibility(View.GONE);
            }
        }
        // The close image is shown only when asked for; otherwise it keeps the visibility set in
        // the layout.
        if (mShowImgClose && imageClose != null) {
            imageClose.setVisibility(View.VISIBLE);
        }
        if (!mShowCancel) {
            if (tvCancel != null) {
                tvCancel.setVisibility(View.GONE);
            }
            if (vCoLine != null) {
                vCoLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置对话框文本显示内容
     */
    public void setContentText(String text) {
        mTip = text;
    }

    /**
     * 设置对话框文本显示内容
     */
    public void setContentTipAndErr(String tip) {
        mTip = tip;
        // Looks up an ErrTipInfo for the given text, then replaces the tip with its
        // userOperationTip and the error with its errErr, so the argument itself is never
        // displayed.
        ErrTipInfo errTipInfo = ReportErrorEnum.getTipInfo(tip);
        mTip = errTipInfo.userOperationTip;
        mErr = errTipInfo.errErr;
    }

    /**
     * 设置对话框标题显示内容
     */
    public void setContentTitle(String text) {
        mTitle = text;
    }

    /**
     * 设置取消按钮显示内容
     */
    public void setCancelText(String text) {
        mCancelText = text;
    }

    /**
     * 设置确定按钮显示内容
     */
    public void setConfirmText(String text) {
        mOkText = text;
    }

    /**
     * 设置确定按钮字体颜色
     */
    public void setConfirmButtonTextColor(int color) {
        mOkColor = color;
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        mClickOkListener = listener;
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        mClickCancelListener = listener;
    }

    public void setShowConfirmButton(boolean isShow) {
        mShowConfirm = isShow;
    }

    /**
     * Besides setting the close-image flag, this always switches the cancel button to the course
     * route, whatever the value of isShow.
     */
    public void setShowCloseButton(boolean isShow) {
        mShowImgClose = isShow;
        mSeeCourse = true;
    }

    public void showCancelButton(boolean isShow) {
        mShowCancel = isShow;
    }

    /**
     * NFC mode takes priority. Otherwise the cached ObuDevice value selects a label, with JU_LI
     * and JU_LI_AUTO sharing one. Any other or missing value gives an empty string, so onCreate
     * leaves the device line at its layout text.
     */
    private void showDeviceInfo() {
        boolean nCardReadWay = ReadCardWayHelper.isNfcReadWay();
        String deviceStr = "设备类型：聚利充值宝";
        if (nCardReadWay) { //是nfc方式读写卡
            deviceStr = "设备类型：NFC";
        } else {
            String obuDevice = CacheStore.getString("ObuDevice");
            if ("JIN_YI".equals(obuDevice)) {
                deviceStr = "设备类型：金溢充值宝";
            } else if ("JU_LI".equals(obuDevice) || "JU_LI_AUTO".equals(obuDevice)) {
                deviceStr = "设备类型：聚利充值宝";
            } else if ("AI_TE_SI".equals(obuDevice)) {
                deviceStr = "设备类型：埃特斯充值宝";
            } else if ("WAN_JI".equals(obuDevice)) {
                deviceStr = "设备类型：万集充值宝";
            } else if ("NEW_ENCRYPT_JIN_YI".equals(obuDevice)) {
                deviceStr = "设备类型：示例公司充值宝";
            } else {
                deviceStr = "";
            }
        }
        mDevice = deviceStr;
    }

    @Override
    public void show() {
        // Errors thrown while showing are caught and printed, so show() never throws to the
        // caller. The window is stretched to fill the screen after super.show() returns.
        try {
            super.show();
            Window window = getWindow();
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the course URL from config; when it is non-empty, opens it as a web page and records
     * the label_rc_see_course event.
     */
    private void seeCourse() {
        String ogBackUrl = ConfigManager.get("etc_see_video_course_url", "false");
        if (!TextUtils.isEmpty(ogBackUrl)) {
            EtcRouter2.openWebUrl(ogBackUrl);
            TrackHelper.getInstance().trackEvent("etc_data", "label_rc_see_course");
        }
    }
}
