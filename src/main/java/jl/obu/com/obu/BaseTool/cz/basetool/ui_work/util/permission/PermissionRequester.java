/*
 * Singleton that asks the user for Android runtime permissions that are not yet granted.
 * requestPermissions checks each permission with checkSelfPermission and sends one system request
 * for the missing ones, then returns false. It returns true when nothing is missing or the device
 * is below API 23. The user's answer arrives later in the activity's permission-result callback
 * under requestCode + 1; this class has no handler for it.
 */
package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {

    /**
     * Both counters are reset to zero on every requestPermissions call, so afterwards
     * requestCodeSum holds only the code last sent to the system, for example 6 for requestCode 5.
     */
    private int requestCodeSum;
    private int deniedCount;

    private PermissionCallback callback;
    private PermissionCallback rationaleCallback;

    private static final PermissionRequester instance = new PermissionRequester();

    public static PermissionRequester getInstance() {
        return instance;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    private void setRationaleCallback(PermissionCallback rationaleCallback) {
        this.rationaleCallback = rationaleCallback;
    }

    private PermissionRequester() {
    }

    /**
     * Returns true only when no permission is missing, and an empty array also gives true; false
     * means a system dialog has been requested and the outcome is still pending.
     */
    public boolean requestPermissions(Activity activity, int requestCode, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> requestList = new ArrayList<>();
            //逐个判断你要的权限是否已经通过
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    //添加没有通过的权限
                    requestList.add(permission);
                }
            }

            requestCodeSum = 0;
            deniedCount = 0;
            if (!requestList.isEmpty()) { //说明有权限没有通过
                setRationaleCallback(new PermissionCallback() {

                });
                requestCodeSum += requestCode + 1;
                // The code sent to the system is requestCode + 1, for example 5 becomes 6, so
                // result handlers must match on the incremented value.
                ActivityCompat.requestPermissions(activity, requestList.toArray(new String[0]),
                        requestCode + 1);
                return false;

            } else { //说明权限都已经通过，可以做你想做的事情去
                return true;
            }
        } else {
            return true;
        }
    }

    public interface PermissionCallback {

    }
}
