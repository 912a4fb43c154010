/*
 * Runs the BaseActivity setup first, then pins the page window to the bottom gravity at full width
 * and content height.
 */
package com.solnorix.etc.module.common;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 底部弹出的对话框式页面：页面窗口贴底、横向铺满，其余与 BaseActivity 相同
 */
public abstract class BottomBaseDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
