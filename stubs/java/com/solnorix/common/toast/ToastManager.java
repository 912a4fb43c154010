// Stand-in for the host's toast manager (com.solnorix.common.toast, also imported by the plug-in
// as com.solnorix.ui.toast, com.solnorix.widget.toast and com.solnorix.core.toast: one class
// serves). Shows android.widget.Toast on the main thread, one at a time.
package com.solnorix.common.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.solnorix.phantom.communication.PhantomUtils;

public final class ToastManager {
    private static final ToastManager INSTANCE = new ToastManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Toast current;

    private ToastManager() {
    }

    public static ToastManager getInstance() {
        return INSTANCE;
    }

    public void show(CharSequence text) {
        show(null, text);
    }

    public void show(int resId) {
        Context context = PhantomUtils.getHostContext(null);
        if (context != null) {
            show(context, context.getText(resId));
        }
    }

    public void show(Context context, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final Context appContext = PhantomUtils.getHostContext(context);
        if (appContext == null) {
            return;
        }
        Runnable showIt = new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.cancel();
                }
                current = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
                current.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showIt.run();
        } else {
            mainHandler.post(showIt);
        }
    }

    public void showText(CharSequence text) {
        show(null, text);
    }

    public void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public void showToast(int resId) {
        show(resId);
    }
}
