/*
 * Builds its content inside show from the first ad MBAdManager finds for the set AdParams, wires
 * click and close reporting, and only then shows itself full screen. setAdParams must come before
 * show, and setLifecycle ties dismissal to an activity's destruction.
 */
package com.solnorix.etc.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lorvonix.biz.advertisement.AdParams;
import com.lorvonix.biz.advertisement.Advertisement;
import com.lorvonix.biz.advertisement.DefaultAdHandle;
import com.lorvonix.biz.advertisement.MBAdManager;
import com.solnorix.etcunite.common.EtcUniteKt;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

/**
 * 弹窗广告：显示广告位的第一条广告图片，点击打开广告，关闭按钮关闭；没有广告时不显示
 */
public class AdvertisementDialog extends Dialog {
    private AdParams mAdParams;

    public AdvertisementDialog(Context context) {
        super(context, R.style.write_dialog);
    }

    public void setAdParams(AdParams adParams) {
        mAdParams = adParams;
    }

    /**
     * The dialog closes when the activity it belongs to is destroyed.
     */
    public void setLifecycle(FragmentActivity activity) {
        activity.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                // Keeps a showing dialog from outliving its activity's window; for a dialog that
                // never showed it does nothing.
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        List<Advertisement> ads = mAdParams == null ? null : new MBAdManager(mAdParams).find();
        // No params or no ads returns before super.show, so the dialog simply never appears.
        if (ads == null || ads.isEmpty()) {
            return;
        }
        final Advertisement ad = ads.get(0);
        // The view is inflated on every show call, so a later show reflects a fresh lookup.
        setContentView(R.layout.dialog_advertisement);
        ImageView image = findViewById(R.id.iv_ad_image);
        EtcUniteKt.show(image, ad.pictures);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad handler reports and acts on the click before the dialog closes.
                DefaultAdHandle.getInstance().reportAndHandleClick(getContext(), ad);
                dismiss();
            }
        });
        findViewById(R.id.iv_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DefaultAdHandle.getInstance().reportClose(ad);
                dismiss();
            }
        });
        super.show();
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The view is reported only after the dialog is actually shown.
        DefaultAdHandle.getInstance().reportView(ad);
    }
}
