/*
 * A full-screen two-step guide dialog for new users, drawn in a normal or a dragon style chosen by
 * dragonMode. Call setDragonMode before the first show: show runs onCreate, whose setupViews reads
 * the mode to pick the visible step-one card and queue its entrance. Tapping the first step-one
 * option fades that card out and then reveals step two through a timed chain of fades. The close
 * options and the go button shrink everything away before dismissing. A status request made during
 * setup may reveal the extra labels, unless the dismissed flag shows the dialog has closed.
 */
package com.solnorix.etc.module.home.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.debitcard.PrepaidCardHelper;
import com.solnorix.etc.module.debitcard.request.RequestTask;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.image.ImageLoaderHelper;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 新用户引导
 */
public class NewUserGuideDialog extends Dialog {

    /**
     * Kept from the constructor for resources and for the Activity cast in requestStatus, so it
     * must be an Activity.
     */
    protected Context context;

    /**
     * Outermost layout; animateDismiss shrinks it to nothing before the dialog closes.
     */
    private FrameLayout allDismissLayout;

    /**
     * Holds both steps; its alpha goes from 0 to 0.5 on entrance and to 0.8 when step two starts.
     */
    private FrameLayout guideRoot;

    //普通样式
    private FrameLayout stepOneLayout;
    private TextView tipText;
    private LinearLayout knowOneLayout;
    private TextView knowLabel;
    private TextView knowTwoText;
    private TextView knowThreeText;

    //龙卡样式
    private FrameLayout stepOneCcbLayout;
    private TextView tipCcbText;
    private TextView tipCcbTwoText;
    private LinearLayout knowOneCcbLayout;
    private TextView knowLabelCcb;
    private TextView knowTwoCcbText;
    private TextView knowThreeCcbText;

    private LinearLayout stepTwoLayout;
    private ImageView topCardImage;
    private ImageView topLineImage;
    private ImageView topTipImage;

    /**
     * Step-two panel for normal mode; longCcbLayout is its dragon counterpart, and only one of the
     * two is shown.
     */
    private FrameLayout rechargeLayout;
    private LinearLayout rechargeContainer;
    private ImageView rechargeImage;
    private ImageView stepTwoGifImage;

    private FrameLayout longCcbLayout;
    private LinearLayout ccbSeeCardLayout;
    private ImageView ccbSeeCardImage;
    private ImageView ccbGifImage;

    private ImageView goImage;

    private Animation hideAnimation;
    private Animation showAnimation;

    /**
     * Selects the dragon-style cards and panels instead of the normal ones; read in setupViews,
     * hideGuide, animateOut and the go button handler, so set it before show.
     */
    private boolean dragonMode = false;

    /**
     * Set by dismiss and checked by showLabels, so a status response arriving after the dialog
     * closed changes nothing.
     */
    private boolean dismissed = false;

    public NewUserGuideDialog(Context context) {
        super(context, R.style.new_guide_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_user_guide_pop_view);
        allDismissLayout = findViewById(R.id.fl_all_dismiss);
        guideRoot = findViewById(R.id.fl_guide_root);

        stepOneLayout = findViewById(R.id.fl_guide_step_one);
        tipText = findViewById(R.id.tv_guide_tip);
        knowOneLayout = findViewById(R.id.ll_guide_know_one);
        knowLabel = findViewById(R.id.tv_guide_know_label);
        knowTwoText = findViewById(R.id.tv_guide_know_two);
        knowThreeText = findViewById(R.id.tv_guide_know_three);

        stepOneCcbLayout = findViewById(R.id.fl_guide_step_one_ccb);
        tipCcbText = findViewById(R.id.tv_guide_tip_ccb);
        tipCcbTwoText = findViewById(R.id.tv_guide_tip_ccb_two);
        knowOneCcbLayout = findViewById(R.id.ll_guide_know_one_ccb);
        knowLabelCcb = findViewById(R.id.tv_guide_know_label_ccb);
        knowTwoCcbText = findViewById(R.id.tv_guide_know_two_ccb);
        knowThreeCcbText = findViewById(R.id.tv_guide_know_three_ccb);

        stepTwoLayout = findViewById(R.id.fl_guide_step_two);
        topCardImage = findViewById(R.id.iv_step_two_top_card);
        topLineImage = findViewById(R.id.iv_step_two_top_line);
        topTipImage = findViewById(R.id.iv_step_two_top_tip);
        rechargeLayout = findViewById(R.id.fl_recharge);
        rechargeContainer = findViewById(R.id.ll_step_two_recharge);
        rechargeImage = findViewById(R.id.iv_step_two_recharge);
        stepTwoGifImage = findViewById(R.id.iv_step_two_gif);

        longCcbLayout = findViewById(R.id.fl_long_ccb);
        ccbSeeCardLayout = findViewById(R.id.ll_step_two_ccb_see_card);
        ccbSeeCardImage = findViewById(R.id.iv_step_two_ccb_see_card);
        ccbGifImage = findViewById(R.id.iv_step_two_ccb_gif);

        goImage = findViewById(R.id.iv_step_two_go);

        // Everything that fades in starts fully transparent, and the step-one cards start at 80%
        // scale; the animators read these current values as their start points.
        guideRoot.setAlpha(0f);
        stepOneLayout.setAlpha(0f);
        stepOneCcbLayout.setAlpha(0f);

        topCardImage.setAlpha(0f);
        topLineImage.setAlpha(0f);
        topTipImage.setAlpha(0f);
        rechargeContainer.setAlpha(0f);
        stepTwoGifImage.setAlpha(0f);

        ccbSeeCardLayout.setAlpha(0f);
        ccbGifImage.setAlpha(0f);
        goImage.setAlpha(0f);

        stepOneLayout.setScaleX(0.8f);
        stepOneLayout.setScaleY(0.8f);

        stepOneCcbLayout.setScaleX(0.8f);
        stepOneCcbLayout.setScaleY(0.8f);
        setupViews();
    }

    private void setupViews() {
        if (guideRoot != null) {
            // A listener that only checks for fast clicks still makes the root clickable, so taps
            // on its empty areas are consumed here instead of reaching the parent layout.
            guideRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EtcHelper.isFastClick()) {
                        return;
                    }
                }
            });
        }
        if (stepOneLayout != null) {
            // Same pattern for the card: taps on it outside its options do nothing.
            stepOneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EtcHelper.isFastClick()) {
                        return;
                    }
                }
            });
        }
        if (knowOneLayout != null) {
            knowOneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EtcHelper.isFastClick()) {
                        return;
                    }
                    // Moves from step one to step two; the dialog stays open.
                    hideGuide();
                    MbTrackHelper.trackTapRegion("prepaid_home", "click_normal_recharge", "new_guide");
                }
            });
        }
        if (knowTwoText != null) {
            knowTwoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EtcHelper.isFastClick()) {
                        return;
                    }
                    // Closes at once, without the shrink animation, before opening the install
                    // page.
                    dismiss();
                    PrepaidCardHelper.openNewUserInstall();
                    MbTrackHelper.trackTapRegion("prepaid_home", "click_paste_obu", "new_guide");
                }
            });
        }
        if (knowThreeText != null) {
            knowThreeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EtcHelper.isFastClick()) {
                        return;
                    }
                    // Closes with the shrink animation; dismiss runs only when it ends, 800 ms
                    // later.
                    animateDismiss();
                    MbTrackHelper.trackTapRegion("prepaid_home", "click_normal_close", "new_guide");
                }
            });
        }
        if (tipText != null) {
            // The tip string is HTML formatted, so its markup is rendered as styled text.
            tipText.setText(Html.fromHtml(getContext().getString(R.string.new_user_tip)));
        }
        if (stepOneCcbLayout != null) {
            stepOneCcbLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EtcHelper.isFastClick()) {
                        return;
                    }
                }
            });
        }
        // Dragon-style counterparts of the three step-one options, with the same actions and
        // different tracking names.
        if (knowOneCcbLayout != null) {
            knowOneCcbLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EtcHelper.isFastClick()) {
                        return;
                    }
                    hideGuide();
                    MbTrackHelper.trackTapRegion("prepaid_home", "click_dragon_recharge", "dragon_new_guide");
                }
            });
        }
        if (knowTwoCcbText != null) {
            knowTwoCcbText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EtcHelper.isFastClick()) {
                        return;
                    }
                    dismiss();
                    PrepaidCardHelper.openNewUserInstall();
                    MbTrackHelper.trackTapRegion("prepaid_home", "click_dragon_paste_obu", "dragon_new_guide");
                }
            });
        }
        if (knowThreeCcbText != null) {
            knowThreeCcbText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EtcHelper.isFastClick()) {
                        return;
                    }
                    animateDismiss();
                    MbTrackHelper.trackTapRegion("prepaid_home", "click_dragon_close", "dragon_new_guide");
                }
            });
        }
        if (tipCcbText != null) {
            tipCcbText.setText(Html.fromHtml(getContext().getString(R.string.new_user_tip_ccb)));
        }
        if (tipCcbTwoText != null) {
            tipCcbTwoText.setText(Html.fromHtml(getContext().getString(R.string.new_user_tip_ccb_two)));
        }
        if (stepTwoLayout != null) {
            stepTwoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EtcHelper.isFastClick()) {
                        return;
                    }
                }
            });
        }
        if (rechargeImage != null) {
            rechargeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EtcHelper.isFastClick()) {
                        return;
                    }
                    // Closes immediately and opens recharge, passing main_recharge.
                    dismiss();
                    PrepaidCardHelper.openRechargeWithGuide("main_recharge");
                    MbTrackHelper.trackTapRegion("prepaid_home", "click_pop_recharge", "new_guide");
                }
            });
        }
        if (ccbSeeCardImage != null) {
            ccbSeeCardImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EtcHelper.isFastClick()) {
                        return;
                    }
                    dismiss();
                    PrepaidCardHelper.openDragonCardGuideWithTip();
                    MbTrackHelper.trackTapRegion("prepaid_home", "click_see_dragon_info", "dragon_new_guide");
                }
            });
        }
        if (goImage != null) {
            goImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EtcHelper.isFastClick()) {
                        return;
                    }
                    // Closes with the shrink animation; the tap is tracked under the style
                    // currently selected.
                    animateDismiss();
                    if (dragonMode) {
                        MbTrackHelper.trackTapRegion("prepaid_home", "click_dragon_learn", "dragon_new_guide");
                    } else {
                        MbTrackHelper.trackTapRegion("prepaid_home", "click_learn", "new_guide");
                    }
                }
            });
        }
        // The hand GIF address comes from remote config with a built-in default, and the same
        // address feeds both the normal and the dragon step-two image views.
        String guideUrl = ConfigManager.getString("etc_new_guide_click","https://cdn.example/etc/app/bg/guide_new_gif_100_120.gif");
        ImageLoaderHelper.displayWithOptions(guideUrl, stepTwoGifImage, ImageLoaderHelper.originalSizeOptions(R.drawable.guide_new_shou));
        ImageLoaderHelper.displayWithOptions(guideUrl, ccbGifImage, ImageLoaderHelper.originalSizeOptions(R.drawable.guide_new_shou));
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_view_alpha_hide);
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_view_alpha_show);

        // Step two and both its panels start hidden; only the step-one card matching dragonMode is
        // made visible.
        stepTwoLayout.setVisibility(View.GONE);
        rechargeLayout.setVisibility(View.GONE);
        longCcbLayout.setVisibility(View.GONE);

        if (dragonMode) {
            stepOneLayout.setVisibility(View.GONE);
            stepOneCcbLayout.setVisibility(View.VISIBLE);
        } else {
            stepOneLayout.setVisibility(View.VISIBLE);
            stepOneCcbLayout.setVisibility(View.GONE);
        }

        // The status request runs alongside the entrance; its result only affects label
        // visibility.
        requestStatus();

        // Starts the entrance 200 ms after setup through the root's message queue, animating the
        // root and the card for the current mode.
        guideRoot.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dragonMode) {
                    animateIn(guideRoot, stepOneCcbLayout);
                } else {
                    animateIn(guideRoot, stepOneLayout);
                }
            }
        }, 200);
    }

    @Override
    public void dismiss() {
        // Set before super.dismiss so any later status callback sees it; direct dismisses and the
        // end of the shrink animation both come through here.
        dismissed = true;
        super.dismiss();
    }

    private void requestStatus() {
        // The request carries an empty parameter map, and RequestTask is given the context cast to
        // Activity.
        ArrayMap params = new ArrayMap();
        new RequestTask((Activity)context) {

            @Override
            protected void onSucceed(String response) {
                super.onSucceed(response);
                try {
                    // Only a body equal to the exact string "true" reveals the labels; any other
                    // body, or an error, leaves them as the layout set them.
                    if ("true".equals(response)) {
                        showLabels();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onError() {
                super.onError();
            }
        }.execute(new RequestParams(params));
    }

    private void showLabels() {
        if (dismissed) {
            return;
        }
        // Both style labels are shown since only one style's card is visible; the null checks
        // cover a layout without the label.
        if (knowLabel != null) {
            knowLabel.setVisibility(View.VISIBLE);
        }
        if (knowLabelCcb != null) {
            knowLabelCcb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * showLayout fades from its current alpha to 1 after a 100 ms delay over 200 ms while scaling
     * to 1 in 200 ms, and hideLayout, here the root, rises to 0.5 alpha over 300 ms. With the
     * onCreate values (alpha 0, scale 0.8) all four animators finish 300 ms after start.
     */
    private void animateIn(final FrameLayout hideLayout, FrameLayout showLayout) {
        ObjectAnimator alphaShow = ObjectAnimator.ofFloat(showLayout, "alpha", showLayout.getAlpha(), 1f);
        alphaShow.setStartDelay(100);
        alphaShow.setDuration(200);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(showLayout, "scaleX", showLayout.getScaleX(), 1f);
        animatorX.setDuration(200);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(showLayout, "scaleY", showLayout.getScaleY(), 1f);
        animatorY.setDuration(200);
        ObjectAnimator alphaHide = ObjectAnimator.ofFloat(hideLayout, "alpha", hideLayout.getAlpha(), 0.5f);
        alphaHide.setDuration(300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaShow, animatorX, animatorY, alphaHide);
        animatorSet.start();
    }

    private void hideGuide() {
        // View Animations are cleared on the root and both cards before the current mode's card
        // fades out.
        guideRoot.clearAnimation();
        stepOneCcbLayout.clearAnimation();
        stepOneLayout.clearAnimation();
        if (dragonMode) {
            animateOut(guideRoot, stepOneCcbLayout);
        } else {
            animateOut(guideRoot, stepOneLayout);
        }
    }

    /**
     * Fades hideLayout (the step-one card) to 0 over 200 ms while the root goes to 0.8 alpha over
     * 300 ms; step two is built only when the set ends, 300 ms after start.
     */
    private void animateOut(FrameLayout showLayout, final FrameLayout hideLayout) {
        ObjectAnimator alphaHide = ObjectAnimator.ofFloat(hideLayout, "alpha", hideLayout.getAlpha(), 0f);
        alphaHide.setDuration(200);
        ObjectAnimator alphaShow = ObjectAnimator.ofFloat(showLayout, "alpha", showLayout.getAlpha(), 0.8f);
        alphaShow.setDuration(300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both step-one cards are hidden regardless of mode, then step two shows the
                // recharge panel in normal mode or the dragon panel in dragon mode.
                stepOneLayout.setVisibility(View.GONE);
                stepOneCcbLayout.setVisibility(View.GONE);
                stepTwoLayout.setVisibility(View.VISIBLE);
                if (dragonMode) {
                    rechargeLayout.setVisibility(View.GONE);
                    longCcbLayout.setVisibility(View.VISIBLE);
                } else {
                    rechargeLayout.setVisibility(View.VISIBLE);
                    longCcbLayout.setVisibility(View.GONE);
                }
                // The top-card sequence and the panel reveal start from this same moment; their
                // durations and delays alone set the order in which things appear.
                animateTopCards();
                if (dragonMode) {
                    animateRecharge(ccbSeeCardLayout, ccbGifImage, goImage);
                } else {
                    animateRecharge(rechargeContainer, stepTwoGifImage, goImage);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.playTogether(alphaHide, alphaShow);
        animatorSet.start();
    }

    /**
     * Reveals card, line and tip one after another, 300 + 200 + 300 = 800 ms in all, then hands
     * off to fadeOutTopCards.
     */
    private void animateTopCards() {
        ObjectAnimator cardShow = ObjectAnimator.ofFloat(topCardImage, "alpha", topCardImage.getAlpha(), 1f);
        cardShow.setDuration(300);
        ObjectAnimator lineShow = ObjectAnimator.ofFloat(topLineImage, "alpha", topLineImage.getAlpha(), 1f);
        lineShow.setDuration(200);
        ObjectAnimator tipShow = ObjectAnimator.ofFloat(topTipImage, "alpha", topTipImage.getAlpha(), 1f);
        tipShow.setDuration(300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fadeOutTopCards();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.playSequentially(cardShow, lineShow, tipShow);
        animatorSet.start();
    }

    /**
     * After a 1500 ms delay the card and line fade to 0 together in 200 ms, and only then the tip
     * slides up over 600 ms while staying visible. Counting from step two's start: fade 2300 to
     * 2500 ms, slide 2500 to 3100 ms.
     */
    private void fadeOutTopCards() {
        topCardImage.clearAnimation();
        topLineImage.clearAnimation();
        topTipImage.clearAnimation();
        ObjectAnimator cardHide = ObjectAnimator.ofFloat(topCardImage, "alpha", topCardImage.getAlpha(), 0f);
        cardHide.setDuration(200);
        ObjectAnimator lineHide = ObjectAnimator.ofFloat(topLineImage, "alpha", topLineImage.getAlpha(), 0f);
        lineHide.setDuration(200);
        // The target is computed from the current translation, so the tip moves up by dimen_100
        // pixels from where it now sits.
        float transY = topTipImage.getTranslationY() - context.getResources().getDimensionPixelSize(R.dimen.dimen_100);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(topTipImage, "translationY", topTipImage.getTranslationY(), transY);
        translationY.setDuration(600);
        AnimatorSet hideSet = new AnimatorSet();
        hideSet.play(cardHide).with(lineHide);
        hideSet.play(cardHide).before(translationY);
        hideSet.setStartDelay(1500);
        hideSet.start();
    }

    /**
     * A set-level delay of 2800 ms precedes the per-animator delays: from the call, the panel
     * fades in over 2800 to 3100 ms, the hand GIF over 3800 to 4100 ms and the go button over 5100
     * to 6100 ms. The go button is thus the last thing to appear, well after the top tip stops
     * moving at 3100 ms.
     */
    private void animateRecharge(LinearLayout layout, ImageView imageView, ImageView goImage) {
        ObjectAnimator rechargeShow = ObjectAnimator.ofFloat(layout, "alpha", layout.getAlpha(), 1f);
        rechargeShow.setDuration(300);
        ObjectAnimator gifShow = ObjectAnimator.ofFloat(imageView, "alpha", imageView.getAlpha(), 1f);
        gifShow.setDuration(300);
        gifShow.setStartDelay(1000);
        ObjectAnimator btnShow = ObjectAnimator.ofFloat(goImage, "alpha", goImage.getAlpha(), 1f);
        btnShow.setDuration(1000);
        btnShow.setStartDelay(2300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rechargeShow, gifShow, btnShow);
        animatorSet.setStartDelay(2800);
        animatorSet.start();
    }

    private void animateDismiss() {
        // Shrinks the whole layout to nothing over 800 ms around a point near its bottom-right,
        // then dismisses when the set ends.
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(allDismissLayout, "scaleX", allDismissLayout.getScaleX(), 0f);
        objectAnimatorX.setDuration(800);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(allDismissLayout, "scaleY", allDismissLayout.getScaleY(), 0f);
        objectAnimatorY.setDuration(800);
        // The pivot uses measured size, so the layout must already be laid out; for a 1080 x 1920
        // px layout with dimen_30 at 30 px and dimen_180 at 180 px the pivot is (1050, 1740).
        allDismissLayout.setPivotY(allDismissLayout.getMeasuredHeight() - context.getResources().getDimensionPixelSize(R.dimen.dimen_180));
        allDismissLayout.setPivotX(allDismissLayout.getMeasuredWidth() - context.getResources().getDimensionPixelSize(R.dimen.dimen_30));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.playTogether(objectAnimatorX, objectAnimatorY);
        animatorSet.start();
    }

    /**
     * Sets the style and records a popup exposure event for it; the step-one choice is fixed when
     * onCreate runs, so call this before the first show.
     */
    public void setDragonMode(boolean isDragonCard) {
        dragonMode = isDragonCard;
        if (dragonMode) {
            MbTrackHelper.trackTapRegion("prepaid_home", "exposure_dragon_new_guide_popup", "new_guide");
        } else {
            MbTrackHelper.trackTapRegion("prepaid_home", "exposure_new_guide_popup", "dragon_new_guide");
        }
    }

    @Override
    public void show() {
        // Any exception while showing is printed and swallowed, so the caller gets no error and
        // the dialog may stay unshown.
        try {
            super.show();
            Window window = getWindow();
            if (window != null) {
                // The window is stretched to full screen after super.show, once it exists and
                // onCreate has run.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
