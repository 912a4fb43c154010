// Stand-in for the maker's router (xavier) RouterResponse: what a route resolved to, either an
// intent or a URL to resolve instead.
package com.lorvonix.lib.xavier;

import android.content.Intent;

public class RouterResponse {
    private Intent intent;
    private String redirect;

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setRedirect(String url) {
        this.redirect = url;
    }

    public String getRedirect() {
        return redirect;
    }
}
