// Stand-in for the maker's common-business invoke library InvokeCallback: the result of an Invoke.
package com.lorvonix.lib.commonbusiness.ymmbase.invoke;

public interface InvokeCallback<R> {
    void onResult(Invoke invoke, R result);
}
