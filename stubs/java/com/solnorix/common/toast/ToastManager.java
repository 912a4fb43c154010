// Stand-in for the maker's common ToastManager (shared UI library): shows a short Android toast.
package com.solnorix.common.toast;

import android.content.Context;
import android.widget.Toast;

public final class ToastManager {
    private static final ToastManager INSTANCE = new ToastManager();

    private ToastManager() {
    }

    public static ToastManager getInstance() {
        return INSTANCE;
    }

    public void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
