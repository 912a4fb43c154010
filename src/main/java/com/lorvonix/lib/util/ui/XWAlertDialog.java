/*
 * Builds and shows a simple alert dialog. Builder collects the icon, title, message, button texts
 * and listeners through chained setters. build then inflates a fixed layout, fills in or hides its
 * views from that state, and wires up the click and cancel handlers. The confirm button is always
 * set up, while the cancel button appears only after one of the setNegativeButton calls. show
 * builds the dialog and displays it only when the context is an Activity that is not finishing.
 */
package com.lorvonix.lib.util.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvonix.lib.util.R;

@Deprecated
public class XWAlertDialog extends Dialog {

    @Deprecated
    public XWAlertDialog(Context context) {

        super(context);
    }

    @Deprecated
    public XWAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Deprecated
    public interface OnConfirmListener {
        void onConfirm();
    }

    @Deprecated
    public interface OnCancelListener {
        void onCancel();
    }

    @Deprecated
    public static class Builder {
        /**
         * 0 means no icon, because build shows the icon view only for a positive resource id.
         */
        private int iconResId = 0;
        private CharSequence message;
        private CharSequence title;
        private CharSequence okText;
        private CharSequence cancelText;
        /**
         * Passed to setCanceledOnTouchOutside, so it controls only outside touches and does not
         * affect cancelling with the back key.
         */
        private boolean isCancelableFromOutSide = true;
        /**
         * Set by both setNegativeButton overloads, even when the text and listener are null, and
         * it alone decides whether the cancel button is shown.
         */
        private boolean isCancelButtonSet = false;
        /**
         * Used to inflate the layout; show also needs it to be an Activity before anything is
         * displayed.
         */
        private Context ctx;
        private XWAlertDialog.OnConfirmListener confirmListener;
        private XWAlertDialog.OnCancelListener cancelListener;

        @Deprecated
        public Builder(Context context) {
            ctx = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setIcon(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public Builder setMessage(CharSequence msg) {
            message = msg;
            return this;
        }

        public Builder setPositiveButton(CharSequence txt, final XWAlertDialog.OnConfirmListener listener) {
            this.okText = txt;
            this.confirmListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence txt, final XWAlertDialog.OnCancelListener listener) {
            this.cancelText = txt;
            this.cancelListener = listener;
            isCancelButtonSet = true;
            return this;
        }

        public Builder isCancelableFromOutSide(boolean bool) {
            isCancelableFromOutSide = bool;
            return this;
        }

        /**
         * Shows the cancel button with the default text and no listener, because passing nulls
         * still sets isCancelButtonSet.
         */
        public Builder setNegativeButton() {
            return this.setNegativeButton(null, null);
        }

        public XWAlertDialog build() {
            // Created first so that the click handlers below can dismiss this instance.
            final XWAlertDialog xDialog = new XWAlertDialog(ctx, R.style.XWDialogStyle);
            View layout = LayoutInflater.from(ctx).inflate(R.layout.layout_xw_alert_dialog, null);
            //设置弹出框图标
            if (iconResId > 0) {
                ImageView imgIcon = (ImageView) layout.findViewById(R.id.info_icon);
                imgIcon.setVisibility(View.VISIBLE);
                imgIcon.setImageResource(iconResId);
            }

            //设置弹出框标题
            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
            // A null title hides the view entirely, while an empty non-null title keeps the view
            // visible but blank.
            if (title != null) {
                tvTitle.setText(title);
            } else {
                tvTitle.setText("");
                tvTitle.setVisibility(View.GONE);
            }

            //重新设置弹出框中标题文字的样式，通过Message是否有来修改
            if (TextUtils.isEmpty(message)) {
                // With no message, the title gets extra margins below and above it (30 and 20, in
                // the pixel units layout params use).
                LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
                tvParams.bottomMargin = 30;
                tvParams.topMargin = 20;
                tvTitle.setLayoutParams(tvParams);
            }

            //设置弹出框提示信息
            if (!TextUtils.isEmpty(message)) {
                TextView tvMessage = (TextView) layout.findViewById(R.id.tv_msg);
                tvMessage.setText(message);
                tvMessage.setVisibility(View.VISIBLE);
            }

            //设置弹出框确认按钮
            TextView btnOk = (TextView) layout.findViewById(R.id.btn_ok);
            // Null or empty text falls back to the default label.
            if (!TextUtils.isEmpty(okText)) {
                btnOk.setText(okText);
            } else {
                btnOk.setText("确定");
            }
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, and it is dismissed even
                    // when no listener was set.
                    xDialog.dismiss();
                    if (confirmListener != null) {
                        confirmListener.onConfirm();
                    }
                }
            });


            //设置弹出框取消按钮
            if (isCancelButtonSet) {
                // When there are two buttons, the OK button switches to a background rounded only
                // at its left bottom corner.
                btnOk.setBackgroundResource(R.drawable.bg_button_with_left_bottom_round);
                TextView btnCancel = (TextView) layout.findViewById(R.id.btn_cancel);
                if (!TextUtils.isEmpty(cancelText)) {
                    btnCancel.setText(cancelText);
                } else {
                    btnCancel.setText("取消");
                }
                layout.findViewById(R.id.img_split_line).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike cancel, dismiss does not fire the dialog's OnCancelListener, so
                        // cancelListener runs only once per click.
                        xDialog.dismiss();
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }
                });
            }

            xDialog.setCanceledOnTouchOutside(isCancelableFromOutSide);
            xDialog.setContentView(layout);
            // Covers cancelling by the back key or an outside touch, which bypasses the cancel
            // button but still notifies the same listener.
            xDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                }
            });
            return xDialog;
        }

        @Deprecated
        public void show() {
            XWAlertDialog dialog = build();
            // A dialog needs a live Activity window, so for any other context, or for a finishing
            // Activity, the built dialog is dropped without being shown.
            if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
                dialog.show();
            }
        }
    }
}
