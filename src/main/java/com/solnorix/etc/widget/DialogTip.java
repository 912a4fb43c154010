/*
 * Shows a full-screen tip dialog with an optional title, a message, and confirm and cancel
 * buttons. The setters only store values in fields. onCreate reads those fields once, when the
 * dialog is first created, and applies them to the inflated views. Each button dismisses the
 * dialog before calling its listener. show() sets the window to full size after showing it.
 */
package com.solnorix.etc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.solnorix.phantom.plugin.etc.R;

/**
 * desc: ETC的通用弹框
 */
public class DialogTip extends Dialog {

    /**
     * Message text. When it is null or empty, the tip view keeps whatever text the layout gives
     * it.
     */
    private String mTip;

    private String mCancelText;
    private String mOkText;
    private boolean mShowConfirm = true;
    private boolean mShowCancel = true;
    /**
     * A color resource id, not a color value. 0 means the confirm button keeps the layout's color.
     */
    private int mOkColor = 0;
    private String mTitle;

    protected Context mContext;

    private View.OnClickListener mClickOkListener;

    private View.OnClickListener mClickCancelListener;

    public DialogTip(Context context) {
        super(context, R.style.write_dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip_pop_win);
        // The title id comes from the advert library's R class, unlike the other ids looked up
        // here.
        TextView tvTitle = (TextView) findViewById(com.lorvonix.lib.advert.view.R.id.tv_title);
        TextView tip = (TextView) findViewById(R.id.tv_tip);

        TextView cancelButton = (TextView) findViewById(R.id.tv_cancel);
        TextView confirmButton = (TextView) findViewById(R.id.tv_ok);
        View line = findViewById(R.id.v_co_line);
        // Both buttons dismiss first and then call their listener. With a null listener, a tap
        // only closes the dialog.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (mClickCancelListener != null) {
                        mClickCancelListener.onClick(view);
                    }
                }
            });
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (mClickOkListener != null) {
                        mClickOkListener.onClick(view);
                    }
                }
            });
        }

        if (tip != null && !TextUtils.isEmpty(mTip)) {
            tip.setText(mTip);
        }

        if (tvTitle != null && !TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        }

        if (confirmButton != null && !TextUtils.isEmpty(mOkText)) {
            confirmButton.setText(mOkText);
        }

        if (cancelButton != null && !TextUtils.isEmpty(mCancelText)) {
            cancelButton.setText(mCancelText);
        }
        // mOkColor is resolved as a resource through getColor, so a color resource id becomes its
        // ARGB value. 0 skips recoloring.
        if (confirmButton != null && mOkColor != 0 && mContext != null) {
            int color = mContext.getResources().getColor(mOkColor);
            confirmButton.setTextColor(color);
        }

        // Hiding either button also hides the shared divider, so the remaining button shows
        // without a separator.
        if (!mShowConfirm) {
            if (confirmButton != null) {
                confirmButton.setVisibility(View.GONE);
            }
            if (line != null) {
                line.setVisibility(View.GONE);
            }
        }

        if (!mShowCancel) {
            if (cancelButton != null) {
                cancelButton.setVisibility(View.GONE);
            }
            if (line != null) {
                line.setVisibility(View.GONE);
            }
        }
    }

    /**
     * These setters only store values. Calls made after the dialog is first created do not change
     * its views, because only onCreate applies them.
     */
    public void setContentText(String text) {
        mTip = text;
    }

    public void setContentTitle(String title) {
        mTitle = title;
    }


    public void setCancelText(String canceText) {
        mCancelText = canceText;
    }

    public void setConfirmText(String okText) {
        mOkText = okText;
    }

    /**
     * 设置确认按键的颜色
     *
     * @param color
     */
    public void setConfirmButtonTextColor(int color) {
        // Expects a color resource id, because onCreate passes this value to
        // getResources().getColor.
        mOkColor = color;
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        mClickOkListener = listener;
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        mClickCancelListener = listener;
    }

    public void setShowConfirmButton(boolean visible) {
        mShowConfirm = visible;
    }

    public void showCancelButton(boolean visible) {
        mShowCancel = visible;
    }

    @Override
    public void show() {
        // The layout is set after super.show(), once the window is showing, so the dialog fills
        // the screen in width and height. Any exception raised while showing is printed instead of
        // thrown.
        try {
            super.show();
            Window window = getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
