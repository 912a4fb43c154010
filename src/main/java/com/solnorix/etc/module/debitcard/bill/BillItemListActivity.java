/*
 * A screen that only inflates activity_bill_item_list and reports the pv_bill_item_list page
 * alias. Each of its lifecycle overrides just calls the BaseActivity version, so any behaviour
 * comes from the layout and the base class.
 */
package com.solnorix.etc.module.debitcard.bill;

import android.content.Intent;
import android.os.Bundle;

import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.phantom.plugin.etc.R;

public class BillItemListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupView() {
        super.setupView();

    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_bill_item_list;
    }

    /**
     * Returns 0 as the title resource, as BillDetailShowActivity does.
     */
    @Override
    protected int getTitleResourceId() {
        return 0;
    }

    @Override
    public String getPageAlias() {
        return "pv_bill_item_list";
    }
}
