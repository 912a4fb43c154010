/*
 * Routing screen with nothing of its own to show. After the base setup it hides the title bar and
 * checks login. It then either opens the deposit-home page or simply finishes. Every branch of
 * setupView ends in finish(), so the screen never stays open.
 */
package com.solnorix.etc.module.switchdebit.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.phantom.plugin.etc.R;

public class DebitSwitchDispatchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void analyseTransData(Intent intent) {
        super.analyseTransData(intent);
    }

    @Override
    protected void setupView() {
        super.setupView();
        if (findViewById(R.id.title_bar) != null) {
            findViewById(R.id.title_bar).setVisibility(View.GONE);
        }
        if (mActivity == null) {
            closeActivity();
            return;
        }
        // A false result closes the screen without opening the deposit page.
        boolean loginAvailable = LoginUtils.checkLoginOrRedirect();
        if (!loginAvailable) {
            closeActivity();
            return;
        }
        openDepositHome();
    }

    private void openDepositHome() {
        // Opens the target in the current screen stack, then finishes, so this dispatcher is
        // removed once the target is up.
        EtcRouter2.openUrlInCurrent("ymm://etc/deposit-home");
        closeActivity();
    }

    private void closeActivity() {
        finish();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.etc_debit_home_activity;
    }

    @Override
    public String getPageAlias() {
        return "DebitSwitchDispatchActivity";
    }

    @Override
    protected int getTitleResourceId() {
        return 0;
    }
}
