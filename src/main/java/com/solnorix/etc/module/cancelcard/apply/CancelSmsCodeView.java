/*
 * Shows a four-box SMS verification code entry for card cancellation, backed by one EditText whose
 * text is mirrored into four TextViews. Every change to that text runs updateCodeViews, which
 * fills the boxes and marks the next empty one as selected. Changes come from typing, from
 * clearCode or from the send button. When the text reaches exactly four characters, the
 * CheckCodeListener receives the code. The send and identity-check buttons share one click handler
 * that forwards to the caller's OnClickListener. setSendState sets the sent-to tip, using a masked
 * phone number, and sets the send button's label and enabled state.
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;
/**
 * 注销ETC 短信验证码
 */
public class CancelSmsCodeView extends LinearLayout {

    /**
     * Kept from the constructor for inflating the layout and for reading string resources in
     * setSendState.
     */
    private Context context;

    private TextView sendTipText;
    private TextView failTipText;
    private TextView codeOneView;
    private TextView codeTwoView;
    private TextView codeThreeView;
    private TextView codeFourView;
    /**
     * Holds the real input; the four code boxes only display its characters.
     */
    private EditText etCode;
    private TextView idCheckButton;
    private TextView sendButton;

    /**
     * Receives clicks from both the send and identity-check buttons; while it is null, clicks only
     * do their local work.
     */
    private OnClickListener callListener;
    private CheckCodeListener checkCodeListener;

    public CancelSmsCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Clearing existing children leaves the view tree holding just the inflated layout.
        removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Inflated without attaching, then added with MATCH_PARENT params so the content fills
        // this LinearLayout; the view fields are only assigned when inflation returns a view.
        View contentView = layoutInflater.inflate(R.layout.cancel_sms_code_view, this, false);
        if (contentView != null) {
            addView(contentView, layoutParams);
            sendTipText = contentView.findViewById(R.id.tv_send_tip);

            codeOneView = contentView.findViewById(R.id.tv_code_one);
            codeTwoView = contentView.findViewById(R.id.tv_code_two);
            codeThreeView = contentView.findViewById(R.id.tv_code_three);
            codeFourView = contentView.findViewById(R.id.tv_code_four);
            failTipText = contentView.findViewById(R.id.tv_fail_tip);
            // Marks box one as the active slot while the code is empty, matching the length-zero
            // state of updateCodeViews.
            codeOneView.setSelected(true);

            etCode = contentView.findViewById(R.id.et_code);
            sendButton = contentView.findViewById(R.id.tv_send);

            idCheckButton = contentView.findViewById(R.id.tv_id_check);

            bindListeners();
        }
    }

    /**
     * 清空验证码
     */
    public void clearCode() {
        // Setting the text also triggers afterTextChanged; the explicit call resets the boxes to
        // the empty state with box one selected.
        if (etCode != null) {
            etCode.setText("");
            updateCodeViews();
        }
    }

    public EditText getEtCode() {
        return etCode;
    }

    /**
     * 是否显示验证失败提示
     *
     * @param visible true，显示
     */
    public void setFailTipVisible(boolean visible) {

        // Needs init to have found tv_fail_tip, since failTipText is used without a null check.
        if (visible) {
            failTipText.setVisibility(VISIBLE);
        } else {
            failTipText.setVisibility(GONE);
        }
    }

    /**
     * 设置发送及身份校验按钮点击监听器
     *
     * @param listener 回调监听器
     */
    public void setCallListener(OnClickListener listener) {
        this.callListener = listener;
    }

    /**
     * 设置输入完成验证码，自动进行验证
     *
     * @param listener 回调监听器
     */
    public void setCheckCodeListener(CheckCodeListener listener) {
        this.checkCodeListener = listener;
    }


    /**
     * 设置发送状态
     *
     * @param send       发送按钮状态，可以点击为true, 否则为false
     * @param mobileNo   手机号，用于提示文案展示
     * @param sendButton 发送按钮文字
     */
    public void setSendState(boolean send, String mobileNo, String sendButton) {
        // The tip is formatted with the masked number, so an 11-character number shows only its
        // first three and last four characters, and a null number shows as empty.
        sendTipText.setText(context.getResources().getString(R.string.cancel_code_already_send,
                maskPhone(mobileNo)));

        // The sendButton parameter shadows the field, hence this.sendButton for the view and the
        // bare name for the label text.
        this.sendButton.setText(sendButton);
        if (send) {

            this.sendButton.setEnabled(true);
        } else {

            this.sendButton.setEnabled(false);
        }
    }

    private void bindListeners() {
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = etCode.getText().toString();

                if (etCode != null) {
                    updateCodeViews();
                }

                // Fires on each change that leaves exactly four characters, for example on typing
                // the last digit of 5821. Deleting back to three characters and retyping fires it
                // again.
                if (StringUtils.isNotEmpty(code) && etCode.length() == 4) {
                    if (checkCodeListener != null) {
                        checkCodeListener.onCodeEntered(code);
                    }
                }
            }
        });

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One handler serves both buttons, so it dispatches on the clicked view's id and
                // ignores any other id.
                switch (v.getId()) {
                    case R.id.tv_send:
                        if (etCode != null) {
                            // Clearing before forwarding the click means a resend always starts
                            // from empty boxes.
                            etCode.setText("");
                            updateCodeViews();
                        }

                        if (callListener != null) {
                            callListener.onClick(v);
                        }
                        break;
                    case R.id.tv_id_check:
                        if (callListener != null) {
                            callListener.onClick(v);
                        }
                        break;
                    default:
                }
            }
        };

        idCheckButton.setOnClickListener(listener);
        sendButton.setOnClickListener(listener);
    }

    /**
     * Maps the text length to box states: the first length boxes show their characters and are
     * deselected, the box at position length is selected as the next slot, and later boxes are
     * emptied. "58" shows 5 and 8 in boxes one and two and selects box three, while "5821" fills
     * all four and selects none. A length above four matches no branch and leaves the boxes as
     * they were.
     */
    private void updateCodeViews() {
        if (etCode == null) {

            return;
        }

        String code = etCode.getText().toString();
        int length = code.length();
        if (StringUtils.isNotEmpty(code)) {
            length = code.length();
        }
        if (length == 0) {
            this.codeOneView.setSelected(true);
            this.codeOneView.setText("");

            this.codeTwoView.setSelected(false);
            this.codeTwoView.setText("");

            this.codeThreeView.setSelected(false);
            this.codeThreeView.setText("");

            this.codeFourView.setSelected(false);
            this.codeFourView.setText("");
        } else if (length == 1) {
            this.codeOneView.setSelected(false);
            this.codeOneView.setText(code.substring(0, 1));

            this.codeTwoView.setSelected(true);
            this.codeTwoView.setText("");

            this.codeThreeView.setSelected(false);
            this.codeThreeView.setText("");

            this.codeFourView.setSelected(false);
            this.codeFourView.setText("");
        } else if (length == 2) {
            this.codeOneView.setSelected(false);
            this.codeOneView.setText(code.substring(0, 1));

            this.codeTwoView.setSelected(false);
            this.codeTwoView.setText(code.substring(1, 2));

            this.codeThreeView.setSelected(true);
            this.codeThreeView.setText("");

            this.codeFourView.setSelected(false);
            this.codeFourView.setText("");
        } else if (length == 3) {
            this.codeOneView.setSelected(false);
            this.codeOneView.setText(code.substring(0, 1));

            this.codeTwoView.setSelected(false);
            this.codeTwoView.setText(code.substring(1, 2));

            this.codeThreeView.setSelected(false);
            this.codeThreeView.setText(code.substring(2, 3));

            this.codeFourView.setSelected(true);
            this.codeFourView.setText("");
        } else if (length == 4) {
            this.codeOneView.setSelected(false);
            this.codeOneView.setText(code.substring(0, 1));

            this.codeTwoView.setSelected(false);
            this.codeTwoView.setText(code.substring(1, 2));

            this.codeThreeView.setSelected(false);
            this.codeThreeView.setText(code.substring(2, 3));

            this.codeFourView.setSelected(false);
            this.codeFourView.setText(code.substring(3, 4));
        }
    }

    /**
     * Returns "" for null and returns any string whose length is not 11 unchanged. For 11
     * characters, the substring at positions 3 to 6 is replaced by "****", so "abcdefghijk"
     * becomes "abc****hijk".
     */
    public static String maskPhone(String phoneNum) {
        if (phoneNum == null) {

            return "";
        } else if (phoneNum.length() != 11) {

            return phoneNum;
        }

        return phoneNum.replace(phoneNum.substring(3, 7), "****");
    }

    /**
     * Implemented by the host to verify the code once four characters have been entered.
     */
    public interface CheckCodeListener {

        /**
         * 输入完验证码后触发验证
         *
         * @param code 验证码
         */
        void onCodeEntered(String code);
    }

}
