// Stand-in for the maker's account library AccountService: whether the user is logged in; the
// host registers its implementation with ApiManager (none is provided here).
package com.lorvonix.lib.account;

import android.content.Context;

public interface AccountService {
    boolean isLogin(Context context);
}
