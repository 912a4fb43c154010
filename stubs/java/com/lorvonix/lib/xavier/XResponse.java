// Stand-in for the maker's router (xavier) XResponse: the outcome of resolving a URL; starts the
// activity it resolved to.
package com.lorvonix.lib.xavier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class XResponse {
    public static final int CODE_OK = 200;
    public static final int CODE_BAD_URL = 400;
    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_REDIRECT_LOOP = 508;

    private final int code;
    private final Intent intent;

    XResponse(int code, Intent intent) {
        this.code = code;
        this.intent = intent;
    }

    public boolean isSuccessful() {
        return code == CODE_OK && intent != null;
    }

    public int getCode() {
        return code;
    }

    public Intent getIntent() {
        return intent;
    }

    public void start(Context context) {
        if (!isSuccessful()) {
            Log.w("XRouter", "nothing to start, code " + code);
            return;
        }
        Intent start = new Intent(intent);
        if (!(context instanceof Activity)) {
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(start);
    }

    public void startForResult(Activity activity, int requestCode) {
        if (!isSuccessful()) {
            Log.w("XRouter", "nothing to start, code " + code);
            return;
        }
        activity.startActivityForResult(new Intent(intent), requestCode);
    }
}
