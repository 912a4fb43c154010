// Stand-in for the maker's common-business invoke library Invoke: an action run in a context that
// answers once through its callback.
package com.lorvonix.lib.commonbusiness.ymmbase.invoke;

import android.content.Context;

public interface Invoke<T, R> {
    void invoke(Context context, InvokeCallback<R> callback);
}
