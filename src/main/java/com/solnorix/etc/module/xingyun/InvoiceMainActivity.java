/*
 * Hosts a single InvoiceFragment in the container of a transparent layout with no title.
 */
package com.solnorix.etc.module.xingyun;

import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.home.ui.InvoiceFragment;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 星云发票首页（路由 xingyun_invoice_home），与 invoice-home 展示同一个 InvoiceFragment；
 * 未登录时 InvoiceHomePresenter 按本页的路由回跳。
 */
public class InvoiceMainActivity extends BaseActivity {

    @Override
    protected void setupView() {
        super.setupView();
        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // added only when the container is empty. commitAllowingStateLoss does not throw if state
        // was already saved.
        if (getSupportFragmentManager().findFragmentById(R.id.frag_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frag_container, new InvoiceFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_invoice_main;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_common_fragment_no_title_container_transparent;
    }
}
