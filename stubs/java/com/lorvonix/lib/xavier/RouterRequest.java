// Stand-in for the maker's router (xavier) RouterRequest: the URL being resolved.
package com.lorvonix.lib.xavier;

import android.content.Context;
import android.net.Uri;

public class RouterRequest {
    public final Context context;
    public final Uri uri;

    public RouterRequest(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }
}
