// Stand-in for the maker's common-business invoke library ActivityInvoke: waits for an activity
// result; true when it took the result.
package com.lorvonix.lib.commonbusiness.ymmbase.invoke;

import android.content.Intent;

public interface ActivityInvoke {
    boolean setResult(int requestCode, int resultCode, Intent data);
}
