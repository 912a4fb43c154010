/*
 * Offers two choices on a bind-card guide: open a configured purchase page when the user has no
 * device, or go to the device flow with action "bindCard" and close this screen.
 */
package com.solnorix.etc.module.common;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.solnorix.analytics.Analytics;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.track.EtcRouter;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;

public class NotObuStoreGuideActivity extends BaseActivity {

    @Override
    protected int getTitleResourceId() {
        return R.string.title_tab_bind_card;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_not_obu_store_guide;
    }

    @Override
    public String getPageAlias() {
        return "tiedcard_first_choice_device";
    }

    @Override
    protected void setupView() {
        super.setupView();
        // Clicks go through PreventOverFastClickListener, so onPerformClick runs instead of
        // onClick.
        findViewById(R.id.ll_not_obu).setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                // The event is tracked before the login check, so it is recorded even when the
                // user is sent to log in.
                Analytics.getInstance().trackEvent("etc_data", "label_tiedcard_device_no");
                if (!LoginUtils.checkLoginOrRedirect()) {
                    return;
                }
                String notObuUri = ConfigManager.getString("etc_buy_device_uri_info", "");
                // An empty or missing config URI makes this tap do nothing after the login check.
                if (!TextUtils.isEmpty(notObuUri)) {
                    EtcRouter.openWebUrlByType(notObuUri);
                }

            }
        });
        findViewById(R.id.ll_has_obu).setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                Analytics.getInstance().trackEvent("etc_data", "label_tiedcard_device_yes");
                // The intent is built with choice 0 and the device's NFC support. The guide
                // finishes after starting it, so going back does not return here.
                Intent intent = EtcHelper.buildObuIntentWithChoice(mActivity, 0, isSupportNFC());
                intent.setAction("bindCard");
                startActivity(intent);
                finish();
            }
        });
    }
}
