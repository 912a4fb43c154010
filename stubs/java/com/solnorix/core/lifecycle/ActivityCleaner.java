// Stand-in for the host's ActivityCleaner: on destroy, lets go of what keeps a finished activity
// alive (the input method's hold on its window, focus, view listeners).
package com.solnorix.core.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public final class ActivityCleaner {

    private ActivityCleaner() {
    }

    public static void clean(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().peekDecorView();
        if (decor == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(decor.getWindowToken(), 0);
        }
        View focus = decor.findFocus();
        if (focus != null) {
            focus.clearFocus();
        }
        unbind(decor);
    }

    private static void unbind(View view) {
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
        view.setOnTouchListener(null);
        if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbind(group.getChildAt(i));
            }
        }
    }
}
