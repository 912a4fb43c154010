/*
 * Shows only the first coupon list, with no tabs: it puts one EtcCouponFragment, built with the
 * same argument 1 as the first tab of the tabbed coupon screen, into a single container.
 */
package com.solnorix.etc.module.charge.coupon.activity;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.solnorix.etc.module.charge.coupon.fragment.EtcCouponFragment;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 卡券列表，未使用的
 */
public class EtcCouponListByNoUseActivity extends BaseActivity {

    @Override
    protected void setupView() {
        super.setupView();
        setRightBtnText(getString(R.string.contact_customer_service));
        setRightBtnVisibility(View.VISIBLE);
        // The button listener is set here together with the button text, not in registerListeners.
        setRightBtnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                EtcHelper.contactCustomerService(mActivity);
            }
        });

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_coupon_no_use, EtcCouponFragment.newInstance(1));
        // commit is asynchronous, so the fragment is attached after setupView returns; replace
        // keeps the container to a single fragment.
        fragmentTransaction.commit();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_coupon_no_use;
    }

    @Override
    public String getPageAlias() {
        return "EtcCouponListByNoUseActivity";
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_coupon_no_use;
    }
}
