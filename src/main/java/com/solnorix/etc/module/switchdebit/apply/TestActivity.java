/*
 * Minimal BaseActivity subclass that returns 0 for both its layout and its title resource.
 */
package com.solnorix.etc.module.switchdebit.apply;

import com.solnorix.etc.module.common.BaseActivity;

public class TestActivity extends BaseActivity {
    @Override
    protected int getContentViewLayout() {
        return 0;
    }

    @Override
    protected int getTitleResourceId() {
        return 0;
    }
}
