// Stand-in for the maker's common-business invoke library ActivityInvoker: an activity that starts
// intents for an ActivityInvoke and passes their results back to it.
package com.lorvonix.lib.commonbusiness.ymmbase.invoke;

import android.content.Intent;

public interface ActivityInvoker {
    void startActivity(ActivityInvoke invoke, Intent intent, int requestCode);

    void addActivityInvoke(int requestCode, ActivityInvoke invoke);

    int createRequestCode();
}
