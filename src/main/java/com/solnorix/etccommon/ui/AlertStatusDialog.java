/*
 * A dialog that shows a title, text and buttons along with an optional status icon: error, success
 * tick, warning, custom image or progress wheel. Setters store each value in a field and update
 * the view only once onCreate has bound the views, and onCreate then replays every stored value.
 * onStart plays the pop-in animation and the icon's entrance animation. cancel() and
 * dismissWithAnimation() both run the same exit animation, and only when it ends does the real
 * Dialog cancel or dismiss run.
 */
package com.solnorix.etccommon.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.common.dialog.AnimationLoader;
import com.solnorix.common.dialog.ItemClickHandler;
import com.solnorix.common.dialog.ProgressController;
import com.solnorix.common.dialog.ProgressWheel;
import com.solnorix.common.dialog.SuccessTickView;
import com.solnorix.etccommon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带状态（错误、成功、警告、自定义图片、进度）的提示对话框，关闭时播放退出动画
 */
public class AlertStatusDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View lineBottom;
    private View lineTop;
    private View maskLeft;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Read through isConfirmButtonVisible() and applied again in onCreate.
     */
    private boolean confirmButtonVisible = true;
    /**
     * A color resource id, not a color value. setConfirmTextColor resolves it through the
     * context's resources.
     */
    private int confirmTextColor = android.R.color.white;
    private Drawable customIcon;
    private FrameLayout errorFrame;
    private ImageView errorX;
    private FrameLayout successFrame;
    private FrameLayout warningFrame;
    private FrameLayout progressFrame;
    private ImageView customImage;
    private ActionListener cancelListener;
    private ActionListener confirmListener;
    private View maskRight;
    private View rootView;
    private SuccessTickView successTick;
    private TextView titleText;
    private TextView contentText;
    private TextView errorTipText;
    private String title;
    private String content;
    private String highlightText;
    private String errorTip;
    private String cancelText;
    private String confirmText;
    private boolean cancelButtonVisible;
    private boolean contentVisible;
    private boolean errorTipVisible;
    /**
     * Set by playExitAnimation. When modalOut ends it decides whether Dialog.cancel() or
     * Dialog.dismiss() runs.
     */
    private boolean pendingCancel;

    private Animation errorFrameIn;
    private AnimationSet errorXIn;
    private Animation successBowRotate;
    private AnimationSet successMaskLayout;
    private AnimationSet modalIn;
    private AnimationSet modalOut;
    private Animation fadeOut;

    /**
     * Created in the constructor. It receives its ProgressWheel view only in onCreate.
     */
    private ProgressController progressController;

    private List<String> items = new ArrayList<>();

    private ItemClickHandler itemClickHandler;

    /** 操作类型 */
    public int type;

    /**
     * Type 0 matches no case in setType, so no status icon is shown.
     */
    public AlertStatusDialog(Context context) {
        this(context, 0);
    }

    /**
     * The animations are loaded once here and reused every time the dialog is shown or closed.
     * Because the dialog is cancelable, the back key reaches the overridden cancel() and plays the
     * exit animation.
     */
    public AlertStatusDialog(Context context, int type) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        progressController = new ProgressController(context);
        this.type = type;
        errorFrameIn = AnimationLoader.loadAnimation(getContext(), com.solnorix.common.dialog.R.anim.error_frame_in);
        errorXIn = (AnimationSet) AnimationLoader.loadAnimation(getContext(), com.solnorix.common.dialog.R.anim.error_x_in);
        successBowRotate = AnimationLoader.loadAnimation(getContext(), com.solnorix.common.dialog.R.anim.success_bow_roate);
        successMaskLayout = (AnimationSet) AnimationLoader.loadAnimation(getContext(), com.solnorix.common.dialog.R.anim.success_mask_layout);
        modalIn = (AnimationSet) AnimationLoader.loadAnimation(getContext(), com.solnorix.common.dialog.R.anim.modal_in);
        modalOut = (AnimationSet) AnimationLoader.loadAnimation(getContext(), com.solnorix.common.dialog.R.anim.modal_out);

        modalOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the content so the finished out-animation does not spring back to full
                // size before the window closes.
                rootView.setVisibility(View.GONE);
                // The real close is posted, so it runs after this animation callback has returned
                // instead of inside it.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingCancel) {
                            AlertStatusDialog.super.cancel();
                        } else {
                            AlertStatusDialog.super.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Transforms the window rather than any view: window alpha falls from 1 at time 0 to 0 at
        // time 1. At the halfway point, 1 - 0.5 leaves it at 0.5.
        fadeOut = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1 - interpolatedTime;
                getWindow().setAttributes(lp);
            }
        };
        fadeOut.setDuration(120);
    }

    /**
     * Passes all four arguments straight to itemClickHandler.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        itemClickHandler.onItemClick(parent, view, position, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_obu);
        // rootView is null until this point. setType uses that null to tell whether the views
        // exist yet.
        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        titleText = (TextView) findViewById(R.id.title_text);
        contentText = (TextView) findViewById(R.id.content_text);
        errorTipText = (TextView) findViewById(R.id.tv_err_tip);
        errorFrame = (FrameLayout) findViewById(R.id.error_frame);
        errorX = (ImageView) errorFrame.findViewById(R.id.error_x);
        successFrame = (FrameLayout) findViewById(R.id.success_frame);
        progressFrame = (FrameLayout) findViewById(R.id.progress_dialog);
        successTick = (SuccessTickView) successFrame.findViewById(R.id.success_tick);
        maskLeft = successFrame.findViewById(R.id.mask_left);
        maskRight = successFrame.findViewById(R.id.mask_right);
        customImage = (ImageView) findViewById(R.id.custom_image);
        lineTop = findViewById(R.id.line_top);
        lineBottom = findViewById(R.id.line_bottom);
        warningFrame = (FrameLayout) findViewById(R.id.warning_frame);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        progressController.setProgressWheel((ProgressWheel) findViewById(R.id.progressWheel));
        // Set button listeners
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Setters called before onCreate only stored their values, because the view fields were
        // still null. These calls push those values onto the new views.
        setCancelButtonVisible(cancelButtonVisible);
        setContentVisible(contentVisible);
        setErrorTipVisible(errorTipVisible);
        setDialogTitle(title);
        // An empty highlight falls back to plain text, because setHighlightedContent would
        // otherwise search for an empty string.
        if (TextUtils.isEmpty(highlightText)) {
            setContent(content);
        } else {
            setHighlightedContent(content, highlightText);
        }
        setErrorTip(errorTip);
        setCancelText(cancelText);
        setConfirmText(confirmText);
        setConfirmTextColor(confirmTextColor);
        setConfirmButtonVisible(isConfirmButtonVisible());
        // Passing true skips both the reset and the entrance animation here, since onStart plays
        // the entrance animation.
        setType(type, true);

    }

    // Reset state of various views
    private void resetViews() {
        customImage.setVisibility(View.GONE);
        errorFrame.setVisibility(View.GONE);
        successFrame.setVisibility(View.GONE);
        warningFrame.setVisibility(View.GONE);
        progressFrame.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        lineBottom.setVisibility(View.VISIBLE);

        errorFrame.clearAnimation();
        errorX.clearAnimation();
        successTick.clearAnimation();
        maskLeft.clearAnimation();
        maskRight.clearAnimation();
    }

    /**
     * Only types 1 and 2 have entrance motion: the error frame and X for type 1, the tick and
     * right mask for type 2. Every other type shows its frame without animation.
     */
    private void playEntranceAnimation() {
        if (type == 1) {
            errorFrame.startAnimation(errorFrameIn);
            errorX.startAnimation(errorXIn);
        } else if (type == 2) {
            successTick.startTickAnimation();
            maskRight.startAnimation(successBowRotate);
        }
    }

    /**
     * @param type 表示弹框类型
     * @param animate 为 false 时重置视图并播放入场动画
     */
    public void setType(int type, boolean animate) {
        this.type = type;
        // Before onCreate only the type is stored. onCreate applies it later.
        if (rootView == null) {
            return;
        }
        if (!animate) {
            resetViews();
        }

        switch (type) {
            case 1: // 错误
                errorFrame.setVisibility(View.VISIBLE);
                break;
            case 2: // 成功
                successFrame.setVisibility(View.VISIBLE);
                // Initialize the animations to default state
                maskLeft.startAnimation(successMaskLayout.getAnimations().get(0));
                maskRight.startAnimation(successMaskLayout.getAnimations().get(1));
                break;
            case 3: // 警告
                warningFrame.setVisibility(View.VISIBLE);
                break;
            case 4: // 自定义图片
                // Shows the image only when a drawable has already been given. With a null icon,
                // type 4 shows no image.
                setCustomIcon(customIcon);

                break;
            // The progress layout drops the title, confirm button and both divider lines and
            // leaves only the wheel frame.
            case 5: // 进度
                lineTop.setVisibility(View.GONE);
                lineBottom.setVisibility(View.GONE);
                progressFrame.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                lineTop.setVisibility(View.GONE);
                break;
            // A title-only layout: the buttons, content and error tip are all hidden and lineTop
            // is shown.
            case 6: // 仅标题
                lineTop.setVisibility(View.VISIBLE);
                lineBottom.setVisibility(View.GONE);
                progressFrame.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                contentText.setVisibility(View.GONE);
                errorTipText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        if (!animate) {
            playEntranceAnimation();
        }
    }

    /**
     * 供外部调用的
     * @param type
     */
    public void setType(int type) {
        // Always resets the views and replays the entrance animation once the views exist.
        setType(type, false);
    }

    public AlertStatusDialog setDialogTitle(String title) {
        this.title = title;
        // A null title leaves the view as it is, but the field is still cleared, so a later
        // onCreate also skips it.
        if (titleText != null && title != null) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public AlertStatusDialog setCustomIcon(Drawable drawable) {
        this.customIcon = drawable;
        if (customImage != null && this.customIcon != null) {
            customImage.setVisibility(View.VISIBLE);
            customImage.setImageDrawable(this.customIcon);
        }
        return this;
    }

    public AlertStatusDialog setContent(String text) {
        this.content = text;
        // Any non-null text, even an empty one, makes the content view visible.
        if (contentText != null && this.content != null) {
            setContentVisible(true);
            contentText.setText(this.content);
        }
        return this;
    }

    public AlertStatusDialog setHighlightedContent(String text, String highlightedText) {
        this.content = text;
        this.highlightText = highlightedText;
        if (contentText != null && this.content != null) {
            setContentVisible(true);
            SpannableString spannableString = new SpannableString(this.content);
            // The color is fixed to blue.
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);
            // The highlight must be non-null. If it does not occur inside text, indexOf gives -1
            // and no color is applied. For example, "Call 123 now" with "123" colors
            // 5..8.
            int highlightedIndex = this.content.indexOf(this.highlightText);
            if (highlightedIndex >= 0) {
                spannableString.setSpan(foregroundColorSpan, highlightedIndex,
                        highlightedIndex + this.highlightText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            contentText.setText(spannableString);
        }
        return this;
    }

    public AlertStatusDialog setErrorTip(String text) {
        this.errorTip = text;
        // Both null and empty tips are ignored, so the tip view keeps its earlier visibility and
        // text.
        if (errorTipText != null && this.errorTip != null && errorTip.length() > 0) {
            setErrorTipVisible(true);
            errorTipText.setText(this.errorTip);
        }
        return this;
    }

    public AlertStatusDialog setCancelButtonVisible(boolean visible) {
        this.cancelButtonVisible = visible;
        if (cancelButton != null) {
            if (cancelButtonVisible) {
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public AlertStatusDialog setContentVisible(boolean visible) {
        contentVisible = visible;
        if (contentText != null) {
            contentText.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public AlertStatusDialog setErrorTipVisible(boolean visible) {
        errorTipVisible = visible;
        if (errorTipText != null) {
            errorTipText.setVisibility(errorTipVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public AlertStatusDialog setCancelText(String text) {
        this.cancelText = text;
        // Setting non-null text also forces the cancel button to be visible.
        if (cancelButton != null && this.cancelText != null) {
            setCancelButtonVisible(true);
            cancelButton.setText(this.cancelText);
        }
        return this;
    }

    public AlertStatusDialog setConfirmText(String text) {
        this.confirmText = text;
        // With null, the button keeps the text from the layout.
        if (confirmButton != null && this.confirmText != null) {
            confirmButton.setText(this.confirmText);
        }
        return this;
    }

    public AlertStatusDialog setConfirmTextColor(int colorId) {
        this.confirmTextColor = colorId;
        if (confirmButton != null) {
            confirmButton.setTextColor(getContext().getResources().getColor(confirmTextColor));
        }
        return this;
    }

    public AlertStatusDialog setCancelClickListener(ActionListener listener) {
        cancelListener = listener;
        return this;
    }

    public AlertStatusDialog setConfirmClickListener(ActionListener listener) {
        confirmListener = listener;
        return this;
    }

    @Override protected void onStart() {
        // Undoes the previous exit: modalOut left the root GONE and fadeOut left the window alpha
        // at 0.
        rootView.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1;
        getWindow().setAttributes(lp);
        rootView.startAnimation(modalIn);
        playEntranceAnimation();
    }

    /**
     * The real Dialog.cancel() will be invoked async-ly after the exit animation finishes.
     */
    @Override
    public void cancel() {
        playExitAnimation(true);
    }

    public void dismissWithAnimation() {
        playExitAnimation(false);
    }

    private void playExitAnimation(boolean isCancel) {
        pendingCancel = isCancel;
        // The button is only a carrier that runs fadeOut. The animation changes the whole window's
        // alpha, so the window fades over 120 ms while modalOut plays.
        confirmButton.startAnimation(fadeOut);
        rootView.startAnimation(modalOut);
    }

    @Override
    public void onClick(View v) {
        // A set listener replaces the default close, so the listener must close the dialog itself
        // if it should close.
        if (v.getId() == R.id.cancel_button) {
            if (cancelListener != null) {
                cancelListener.onAction(this);
            } else {
                dismissWithAnimation();
            }
        } else if (v.getId() == R.id.confirm_button) {
            if (confirmListener != null) {
                confirmListener.onAction(this);
            } else {
                dismissWithAnimation();
            }
        }

    }

    public boolean isConfirmButtonVisible() {
        return confirmButtonVisible;
    }

    public AlertStatusDialog setConfirmButtonVisible(boolean confirmButtonVisible) {
        this.confirmButtonVisible = confirmButtonVisible;
        if (confirmButton != null) {
            confirmButton.setVisibility(confirmButtonVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * On the first show rootView is still null, so setType only stores the type and onCreate and
     * onStart do the rest. On later shows the views are reset and the entrance animation replays
     * before the window appears.
     */
    @Override public void show() {

        setType(type);
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from onClick with this dialog, in place of the default dismissWithAnimation.
     */
    public interface ActionListener {
        void onAction(AlertStatusDialog dialog);
    }
}
