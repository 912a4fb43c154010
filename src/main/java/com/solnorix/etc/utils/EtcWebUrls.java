/*
 * Picks web page addresses by server environment and shows a one-time guide dialog with three
 * steps. Each URL getter switches on EtcPublicFun's server environment, with cases for DEV and
 * TEST and a production address for anything else. showGuideDialog keeps its current step in the
 * image view's tag. It records completion in CancelCardPrefs, so later calls return null once the
 * guide has been finished.
 */
package com.solnorix.etc.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.etc.module.cancelcard.helper.CancelCardPrefs;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;

public class EtcWebUrls {
    //客服页面
    public static String getCustomerServiceUrl() {
        String customerServiceUrl = "https://s.cargo-portal.example/etcWorkOrder/dist/#/customerService/home";
        // Any environment other than DEV or TEST keeps the production address set above.
        switch (EtcPublicFun.getInstance().getServerEnv()) {
            case DEV:
                customerServiceUrl = "https://devstatic.cargo-portal.example/etcWorkOrder/#/customerService/home";
                break;
            case TEST:
                customerServiceUrl = "https://qastatic.cargo-portal.example/etcWorkOrder/#/customerService/home";
                break;
            default:
                break;
        }
        return customerServiceUrl;
    }

    /**
     * Returns null for a null activity or an already finished guide; otherwise it returns the
     * dialog, even when it is not shown because the activity is finishing.
     */
    public static Dialog showGuideDialog(final Activity activity, final View.OnClickListener listener) {
        if (isActivityNull(activity)) {
            return null;
        }
        if (CancelCardPrefs.getInstance().isGuideShown()) {
            return null;
        }

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_etc_guide, null);
        final Dialog dialog = new Dialog(activity, R.style.FullScreenDialog);
        dialog.setContentView(dialogView);

        Window window = dialog.getWindow();
        if (window != null) {
            // Full-screen with a transparent background and no dimming behind the dialog.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            layoutParams.alpha = 1f;//设置透明度
            layoutParams.dimAmount = 0.f;//黑暗度
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.CENTER);
        }
        final RelativeLayout guideLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_home_guide);
        final ImageView guideImage = (ImageView) dialogView.findViewById(R.id.iv_home_guide);
        guideImage.setImageResource(R.drawable.guide_etc_1);
        // The tag holds the drawable id of the current step and is the only state the click
        // handler reads.
        guideImage.setTag(R.drawable.guide_etc_1);

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) guideImage.getLayoutParams();
        PreventOverFastClickListener guideClickCallback = new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View view) {
                // Step 1 calls the caller's listener first, then moves the image to the top end
                // and shows step 2.
                if (guideImage.getTag().equals(R.drawable.guide_etc_1)) {
                    if (listener != null) {
                        listener.onClick(view);
                    }
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    guideImage.setImageResource(R.drawable.guide_etc_2);
                    guideImage.setTag(R.drawable.guide_etc_2);
                } else if (guideImage.getTag().equals(R.drawable.guide_etc_2)) {
                    // Step 2 drops the container padding and centres the image for the last
                    // picture.
                    guideLayout.setPadding(0, 0, 0, 0);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);

                    guideImage.setImageResource(R.drawable.guide_etc_3);
                    guideImage.setTag(R.drawable.guide_etc_3);
                } else if (guideImage.getTag().equals(R.drawable.guide_etc_3)) {
                    // Only this step marks the guide as shown, so a dialog closed any other way
                    // appears again on the next call.
                    CancelCardPrefs.getInstance().markGuideShown();
                    if(activity!=null&&!activity.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            }
        };
        // Both the image and its container use this handler, so a tap on either advances the
        // guide.
        guideImage.setOnClickListener(guideClickCallback);
        guideLayout.setOnClickListener(guideClickCallback);
        // Neither back nor an outside touch closes it, so the user must step through to the end.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if(!activity.isFinishing()){
            dialog.show();
        }
        return dialog;
    }

    public static String getCardManagerUrl() {
        String url = "https://static.cargo-portal.example/etc-h5-card-manager/?showOld=true#/cardManager";
        // Only DEV and TEST differ; the default branch repeats the starting address.
        switch (EtcPublicFun.getInstance().getServerEnv()) {
            case DEV:
                url = "https://devstatic.cargo-portal.example/etc-h5-card-manager/?showOld=true#/cardManager";
                break;
            case TEST:
                url = "https://qastatic.cargo-portal.example/etc-h5-card-manager/?showOld=true#/cardManager";
                break;
            default:
                url = "https://static.cargo-portal.example/etc-h5-card-manager/?showOld=true#/cardManager";
                break;
        }
        return url;
    }


    public static String getMicroViewUrl() {
        String microUrl = "";
        // Every branch sets a value, so the empty start is never returned.
        switch (EtcPublicFun.getInstance().getServerEnv()) {
            case DEV:
                microUrl = "https://devstatic.truck-portal.example/microweb/vue.html#/mw-tview/index?key=482249c&preview=1";
                break;
            case TEST:
                microUrl = "https://qastatic.truck-portal.example/microweb/vue.html#/mw-tview/index?key=Dbbd865";
                break;
            default:
                microUrl = "https://static.truck-portal.example/microweb/vue.html#/mw-tview/index?key=c2210b8";
                break;
        }
        return microUrl;
    }


    // 卡框接口页
    public static String getCardFrameUrl() {
        String etcCardUrl = "https://static.cargo-portal.example/etc-h5-card-manager/#/cardFramePage";
        // DEV and TEST both return the preview page.
        switch (EtcPublicFun.getInstance().getServerEnv()) {
            case DEV:
                etcCardUrl = "https://qastatic.cargo-portal.example/etc-h5-card-manager/#/cardFramePage?preview=1";
                break;
            case TEST:
                etcCardUrl = "https://qastatic.cargo-portal.example/etc-h5-card-manager/#/cardFramePage?preview=1";
                break;
            default:
                etcCardUrl = "https://static.cargo-portal.example/etc-h5-card-manager/#/cardFramePage";
                break;
        }
        return etcCardUrl;
    }


    private static boolean isActivityNull(Activity activity) {
        if (activity == null) {
            return true;
        }
        return false;
    }

}
