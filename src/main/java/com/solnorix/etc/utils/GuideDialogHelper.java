/*
 * Returns a customer-service URL chosen by server environment and builds two full-screen
 * step-through guide dialogs. In each dialog, the current step is the drawable resource id stored
 * in the guide image's tag. A click listener shared by the dialog's views reads that tag, changes
 * the image and its layout rules, and then writes the next tag. The ETC guide appears only until
 * the user taps through its last step, which is saved in CancelCardPrefs. The prepaid guide
 * appears on every call and can be skipped with its jump view.
 */
package com.solnorix.etc.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.etc.module.cancelcard.helper.CancelCardPrefs;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.display.DensityUtils;

/**
 * Guide dialog helper.
 */
public class GuideDialogHelper {

    public static String getCustomerServiceUrl() {
        return selectUrlByEnv("https://s.etc-service.example/etcWorkOrder/dist/#/customerService/home",
                "https://devstatic.etc-service.example/etcWorkOrder/#/customerService/home",
                "https://qastatic.etc-service.example/etcWorkOrder/#/customerService/home");
    }

    private static String selectUrlByEnv(String releaseUrl, String devUrl, String qaUrl) {
        // The release URL is the default, so any environment other than DEV or TEST gets it.
        String url = releaseUrl;
        switch (EtcPublicFun.getInstance().getServerEnv()) {
            case DEV:
                url = devUrl;
                break;
            case TEST:
                url = qaUrl;
                break;
        }
        return url;
    }

    /**
     * Returns null if the activity is null or the guide is already marked as shown. Otherwise it
     * returns the dialog. The caller's clickListener runs only on the tap that moves from the
     * first step to the second.
     */
    public static Dialog showEtcGuideDialog(final Activity activity, final View.OnClickListener clickListener) {
        if (isActivityNull(activity)) {
            return null;
        }

        // The flag is set only on the tap after the third step, so if the dialog goes away
        // earlier, the guide appears again on the next call.
        if (CancelCardPrefs.getInstance().isGuideShown()) {
            return null;
        }

        // The layout is inflated with no parent, so its window size comes from the window
        // attributes set below.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_etc_guide, null);
        final Dialog guideDialog = new Dialog(activity, R.style.FullScreenDialog);
        guideDialog.setContentView(contentView);
        Window window = guideDialog.getWindow();
        if (window != null) {
            // Full width and height, a transparent background and zero dim make the dialog cover
            // the screen with nothing drawn but the guide layout.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            lp.alpha = 1.0f;
            lp.dimAmount = 0.0f;
            window.setAttributes(lp);
            window.setGravity(Gravity.CENTER);
        }

        final RelativeLayout guideLayout = (RelativeLayout) contentView.findViewById(R.id.rl_home_guide);
        final ImageView guideImage = (ImageView) contentView.findViewById(R.id.iv_home_guide);
        guideImage.setImageResource(R.drawable.guide_etc_1);
        // setTag boxes the int id to an Integer, and the equals checks below compare by value
        // against the boxed ids.
        guideImage.setTag(R.drawable.guide_etc_1);
        // The rule changes in the listener edit this live params object in place, and it is never
        // reassigned.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) guideImage.getLayoutParams();
        final PreventOverFastClickListener clickListenetOfGuide = new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View view) {
                // From step 1 to step 2, the image moves from the bottom of the layout to the top
                // end corner.
                if (guideImage.getTag().equals(R.drawable.guide_etc_1)) {
                    if(clickListener != null){
                        clickListener.onClick(view);
                    }
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    guideImage.setImageResource(R.drawable.guide_etc_2);
                    guideImage.setTag(R.drawable.guide_etc_2);
                } else if (guideImage.getTag().equals(R.drawable.guide_etc_2)) {
                    // From step 2 to step 3, the padding is cleared and the image is centered,
                    // with the step 2 alignment rules removed.
                    guideLayout.setPadding(0, 0, 0, 0);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                    guideImage.setImageResource(R.drawable.guide_etc_3);
                    guideImage.setTag(R.drawable.guide_etc_3);
                } else if (guideImage.getTag().equals(R.drawable.guide_etc_3)) {
                    // The shown flag is written before the finishing check, so it is recorded even
                    // when the dismiss is skipped.
                    CancelCardPrefs.getInstance().markGuideShown();
                    if (activity != null && !activity.isFinishing()) {
                        guideDialog.dismiss();
                    }
                }
            }
        };
        guideImage.setOnClickListener(clickListenetOfGuide);
        // Both the image and the background layout advance the steps, so a tap almost anywhere
        // moves the guide on.
        guideLayout.setOnClickListener(clickListenetOfGuide);

        // With touch-outside and back cancelling turned off, the final-step tap is the only way
        // the user can close it.
        guideDialog.setCanceledOnTouchOutside(false);
        guideDialog.setCancelable(false);

        // If the activity is finishing, the dialog is not shown but is still returned.
        if (!activity.isFinishing()) {
            guideDialog.show();
        }

        return guideDialog;
    }

    /**
     * There is no once-only check here. Only taps on the image advance the steps, because the
     * background layout gets no listener.
     */
    public static Dialog showPrepaidGuideDialog(final Activity activity) {
        if (isActivityNull(activity)) {
            return null;
        }

        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_etc_prepaid_guide, null);
        final Dialog guideDialog = new Dialog(activity, R.style.FullScreenDialog);
        guideDialog.setContentView(contentView);
        Window window = guideDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            lp.alpha = 1.0f;
            lp.dimAmount = 0.0f;
            window.setAttributes(lp);
            window.setGravity(Gravity.CENTER);
        }

        final RelativeLayout guideLayout = (RelativeLayout) contentView.findViewById(R.id.rl_home_guide);
        final ImageView guideImage = (ImageView) contentView.findViewById(R.id.iv_home_guide);
        final TextView jump = (TextView) contentView.findViewById(R.id.tv_jump);
        guideImage.setImageResource(R.drawable.guide_prepaid_1);
        guideImage.setTag(R.drawable.guide_prepaid_1);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) guideImage.getLayoutParams();
        final Resources resources = activity.getResources();
        final int statusBarH = DensityUtils.getStatusBarHeight(activity);
        // The top margin is a dimension minus the status bar height. For example, 320 px with a 72
        // px status bar gives a margin of 248 px.
        layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.dimen_106_5) - statusBarH;
        final PreventOverFastClickListener clickListenetOfGuide = new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View view) {
                // The listener is shared by the image and the jump view, so the clicked view's id
                // chooses between advancing a step and closing.
                if (view.getId() == R.id.iv_home_guide) {
                    if (guideImage.getTag().equals(R.drawable.guide_prepaid_1)) {
                        layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.dimen_233) - statusBarH;
                        guideImage.setImageResource(R.drawable.guide_prepaid_2);
                        guideImage.setTag(R.drawable.guide_prepaid_2);
                    } else if (guideImage.getTag().equals(R.drawable.guide_prepaid_2)) {
                        layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.dimen_277) - statusBarH;
                        guideImage.setImageResource(R.drawable.guide_prepaid_3);
                        guideImage.setTag(R.drawable.guide_prepaid_3);
                    } else if (guideImage.getTag().equals(R.drawable.guide_prepaid_3)) {
                        // From step 3 to step 4, horizontal padding is added and the image is
                        // aligned to the bottom with a margin. The jump view is hidden because the
                        // next tap on the image closes the dialog.
                        int padding = resources.getDimensionPixelSize(R.dimen.dimen_20);
                        guideLayout.setPadding(padding, 0, padding, 0);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.dimen_25);
                        guideImage.setImageResource(R.drawable.guide_prepaid_4);
                        guideImage.setTag(R.drawable.guide_prepaid_4);
                        jump.setVisibility(View.GONE);
                    } else if (guideImage.getTag().equals(R.drawable.guide_prepaid_4)) {
                        if (activity != null && !activity.isFinishing()) {
                            guideDialog.dismiss();
                        }
                    }
                } else if (view.getId() == R.id.tv_jump) {
                    if (activity != null && !activity.isFinishing()) {
                        guideDialog.dismiss();
                    }
                }
            }
        };
        guideImage.setOnClickListener(clickListenetOfGuide);
        jump.setOnClickListener(clickListenetOfGuide);

        guideDialog.setCanceledOnTouchOutside(false);
        guideDialog.setCancelable(false);

        if (!activity.isFinishing()) {
            guideDialog.show();
        }

        return guideDialog;
    }

    private static boolean isActivityNull(Activity activity) {
        return activity == null;
    }

}
