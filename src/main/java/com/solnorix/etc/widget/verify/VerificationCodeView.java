/*
 * Verification-code input made of a row of boxes backed by a single EditText. createCodeBox builds
 * one framed TextView and blinking cursor per digit, spaces them with a divider sized to fill the
 * screen width, and caps the EditText length at the box count. Each text change passes through the
 * TextWatcher into showBoxText, which copies characters into the boxes, highlights the next empty
 * box and shows its cursor. The complete listener fires when the length equals the box count.
 * Tapping the box row toggles the soft keyboard.
 */
package com.solnorix.etc.widget.verify;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.display.DensityUtils;

import java.util.ArrayList;

/**
 * 获取验证码
 */
public class VerificationCodeView extends LinearLayout {

    // 上下文
    private Context mContext;
    // 盒子线
    private LinearLayout mVerifyCodeLinear;
    // 编辑框
    private EditText mVerifyCodeEdit;
    // 盒子View集合
    private ArrayList<TextView> mCodeViewList = new ArrayList<>();
    // 光标View集合
    private ArrayList<VerificationCodeCursor> mCursorViewList = new ArrayList<>();
    // 完成请求监听
    private VerificationCodeCompleteListener mListener;
    // 字号17sp
    public static final float TEXT_SIZE_17 = 17f;
    // 字号18sp
    public static final float TEXT_SIZE_18 = 18f;

    /**
     * 构造函数
     */
    public VerificationCodeView(Context context) {
        super(context);
        init(context);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        // Context赋值
        mContext = context;
        // 添加View
        View view = View.inflate(mContext, R.layout.verification_code_layout, this);
        // 映射控件
        mVerifyCodeLinear = (LinearLayout) view.findViewById(R.id.verify_code_linear);
        // The click listener and text watcher attached below are field initializers, which run
        // before the constructor body calls init, so they are already set here.
        mVerifyCodeEdit = (EditText) view.findViewById(R.id.verify_code_edit);
        // 绘制分割线
        mVerifyCodeLinear.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // 添加点击事件
        mVerifyCodeLinear.setOnClickListener(mOnClickListener);
        // 添加文本变化监听
        mVerifyCodeEdit.addTextChangedListener(mTextWatcher);
    }

    /**
     * init Verify Code Box
     */
    public void initVerifyBox() {
        // Starts with four boxes; setColor and setCursor then force the first box to be
        // highlighted and to hold the cursor, whatever text was already present.
        createCodeBox(4, getResources().getDimensionPixelSize(R.dimen.dimen_48));
        setColor(0);
        setCursor(0);
    }


    /**
     * 创建盒子
     *
     * @param codeCount     验证码长度
     * @param boxSize       盒子宽度
     */
    private void createCodeBox(final int codeCount, final int boxSize) {
        // 移除旧的验证码输入框和光标
        mVerifyCodeLinear.removeAllViews();
        // The two lists must stay index-aligned with the frames, so they are cleared along with
        // the old views before rebuilding.
        mCodeViewList.clear();
        mCursorViewList.clear();
        // 动态创建验证码输入框和光标
        for (int i = 0; i < codeCount; i++) {
            TextView codeView = new TextView(mContext);
            codeView.setBackgroundResource(R.drawable.verify_code_line_default);
            // Six or more boxes use the smaller text size.
            codeView.setTextSize(codeCount >= 6 ? TEXT_SIZE_17 : TEXT_SIZE_18);
            codeView.setTextColor(getResources().getColor(R.color.color_MC2));
            codeView.setGravity(Gravity.CENTER);
            codeView.setIncludeFontPadding(false);
            int padding = getResources().getDimensionPixelSize(R.dimen.dimen_3);
            codeView.setPadding(padding, padding, padding, padding);
            FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(boxSize, boxSize);
            // 创建光标
            VerificationCodeCursor cursor = new VerificationCodeCursor(mContext);
            // The cursor is three quarters of the box height, with the division done first: a 142
            // px box gives 142 / 4 = 35, times 3 = 105 px.
            FrameLayout.LayoutParams cursorParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, boxSize / 4 * 3);
            cursorParams.gravity = Gravity.CENTER;
            cursor.setLayoutParams(cursorParams);
            // 创建盒子
            codeView.setLayoutParams(viewParams);

            // Each frame stacks the box and its cursor, so the cursor sits centred over the box.
            FrameLayout frame = new FrameLayout(mContext);
            frame.addView(codeView);
            frame.addView(cursor);
            mVerifyCodeLinear.addView(frame);
            mCodeViewList.add(codeView);
            mCursorViewList.add(cursor);
        }
        // 计算分隔线参数
        final int width = (DensityUtils.getScreenSize(mContext).x
                - getResources().getDimensionPixelSize(R.dimen.dimen_40) * 2
                - getResources().getDimensionPixelSize(R.dimen.dimen_20) * 2
                - boxSize * codeCount) / (codeCount - 1);
        // 动态创建分隔线
        mVerifyCodeLinear.setDividerDrawable(new ColorDrawable() {
            // The divider reports the width computed above: the x value from
            // DensityUtils.getScreenSize, minus two dimen_40 and two dimen_20 margins and all the
            // boxes, split over the gaps between boxes. For example, with x of 1080, margins of
            // 120 and 60 px and four 144 px boxes, (1080 - 240 - 120 - 576) / 3 = 48 px.
            @Override
            public int getIntrinsicWidth() {
                return width;
            }
        });
        // 动态创建编辑框最大输入长度
        mVerifyCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeCount)});
        // 刷新一次编辑框内容
        showBoxText(mVerifyCodeEdit.getText().toString());
    }

    /**
     * 切换4位/6位盒子
     *
     * @param isSixCode 是否是6位验证码
     */
    public void toggle2SixBox(final boolean isSixCode) {
        // Rebuilding reapplies the current text, so switching sizes keeps the typed characters,
        // showing at most one per box.
        if (isSixCode) {
            createCodeBox(6, getResources().getDimensionPixelSize(R.dimen.dimen_36));
        } else {
            createCodeBox(4, getResources().getDimensionPixelSize(R.dimen.dimen_48));
        }
        // 弹出键盘
        toggleInput();
    }

    /**
     * 点击事件
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == mVerifyCodeLinear.getId()) {
                InputMethodManager imm = (InputMethodManager)
                        mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // toggleSoftInput shows the keyboard when it is hidden and hides it when it is
                    // shown, which is why toggleInput checks visibility before clicking.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    };

    /**
     * 文字监听
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 判断是否需要显示
            showBoxText(s.toString());
            // 输入完成时回调
            int maxLength = mCodeViewList.size();
            int contentLength = s.length();
            // maxLength > 0 stops the callback from firing before any boxes exist, when empty text
            // would match a zero count; it fires on each change whose resulting length equals the
            // count.
            if (maxLength > 0 && contentLength == maxLength && mListener != null) {
                mListener.verifyCodeComplete();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 展示盒子中文字
     *
     * @param content 文字内容
     */
    private void showBoxText(String content) {
        // The length also indexes the next empty box: with two characters, box 2 is highlighted
        // and gets the cursor.
        int length = content.length();
        // 设置颜色
        setColor(length);
        // 设置光标
        setCursor(length);
        int total = mCodeViewList.size();
        // 文本初始化
        for (int i = 0; i < total; i++) {
            // All boxes are blanked first, so characters removed by a deletion disappear.
            mCodeViewList.get(i).setText("");
        }
        // 按照长度显示文字
        for (int i = 0; i < total; i++) {
            // Text longer than the box count shows only its first characters, one per box.
            if (i >= length) {
                break;
            }
            mCodeViewList.get(i).setText(String.valueOf(content.charAt(i)));
        }
    }

    /**
     * 设置光标位置
     *
     * @param length 编辑长度
     */
    private void setCursor(int length) {
        for (VerificationCodeCursor TempV : mCursorViewList) {
            TempV.setVisibility(View.INVISIBLE);
        }
        // When every box is filled, the length equals the count and no cursor is shown.
        if (length < mCursorViewList.size()) {
            mCursorViewList.get(length).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置盒子颜色
     *
     * @param length 编辑长度
     */
    private void setColor(int length) {
        for (TextView codeView : mCodeViewList) {
            codeView.setBackgroundResource(R.drawable.verify_code_line_default);
        }
        // At full length no box gets the focus background.
        if (length < mCodeViewList.size()) {
            mCodeViewList.get(length).setBackgroundResource(R.drawable.verify_code_line_focus);
        }
    }

    /**
     * 设置监听器
     *
     * @param listener 监听器
     */
    public void setCompleteListener(VerificationCodeCompleteListener listener) {
        mListener = listener;
    }

    /**
     * 获取文本
     */
    public String getText() {
        return mVerifyCodeEdit.getText().toString();
    }

    /**
     * 清空文本
     */
    public void clearText() {
        // Clearing the editable also triggers the text watcher, which moves the highlight and
        // cursor back to the first box.
        int total = mCodeViewList.size();
        // 文本初始化
        for (int i = 0; i < total; i++) {
            mCodeViewList.get(i).setText("");
        }
        // 清空text
        mVerifyCodeEdit.getText().clear();
    }

    /**
     * 弹出键盘
     */
    public void toggleInput() {
        // Clicking the row toggles the keyboard, so the row is clicked only when the keyboard
        // looks hidden; otherwise the toggle would close it.
        if (!isKeyboardShown(mVerifyCodeLinear.getRootView())) {
            mVerifyCodeLinear.performClick();
        }
    }

    /**
     * 编辑框请求焦点
     */
    public void requestEditFocus() {
        mVerifyCodeEdit.requestFocus();
    }

    /**
     * 判断键盘是否显示
     *
     * @param rootView 根视图
     * @return true：显示   false：未显示
     */
    private boolean isKeyboardShown(View rootView) {
        // keyboard height in dp
        final int KEYBOARD_DETECT = 100;
        Rect r = new Rect();
        // r will be populated with the coordinates of your view that area still visible.
        rootView.getWindowVisibleDisplayFrame(r);
        // A gap between the root view's bottom and the visible frame's bottom counts as a keyboard
        // when it exceeds 100 dp; at density 3.0 that means more than 300 px.
        DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
        // 计算出键盘的高度
        int heightDifference = rootView.getBottom() - r.bottom;
        // if more than 100 dp, it's probably a keyboard...
        return heightDifference > KEYBOARD_DETECT * metrics.density;
    }
}
