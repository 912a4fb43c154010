// Stand-in for the maker's permission library MbPermission: checks runtime permissions and asks
// for the missing ones through the activity (a headless fragment receives the answer). From a
// context that is not a FragmentActivity nothing can be asked, so missing permissions are denied.
package com.lorvonix.lib.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class MbPermission {
    private final Context context;
    private String rationale;

    private MbPermission(Context context) {
        this.context = context;
    }

    public static MbPermission with(Context context) {
        return new MbPermission(context);
    }

    public static boolean checkWithOutRequest(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public MbPermission rationale(String rationale) {
        this.rationale = rationale;
        return this;
    }

    public void requestWithTopHint(RequestResult result, PermissionItem... items) {
        String[] permissions = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            permissions[i] = items[i].permission;
        }
        request(result, permissions);
    }

    public void request(RequestResult result, String... permissions) {
        List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            boolean ok = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            (ok ? granted : missing).add(permission);
        }
        if (missing.isEmpty()) {
            result.onGranted(granted);
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            Log.i("MbPermission", "can't ask without an activity: " + missing + " (" + rationale + ")");
            result.onDenied(missing, new ArrayList<String>());
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.result = result;
        fragment.permissions = missing.toArray(new String[0]);
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, "mb_permission").commitAllowingStateLoss();
    }

    /** Asks once when added, reports the answer and removes itself. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 0x4d42;
        RequestResult result;
        String[] permissions;

        @Override
        @SuppressWarnings("deprecation")
        public void onStart() {
            super.onStart();
            if (permissions != null) {
                requestPermissions(permissions, REQUEST_CODE);
                permissions = null;
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grants) {
            if (requestCode != REQUEST_CODE || result == null) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            List<String> permanentlyDenied = new ArrayList<>();
            for (int i = 0; i < asked.length; i++) {
                if (i < grants.length && grants[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(asked[i]);
                } else {
                    denied.add(asked[i]);
                    if (!shouldShowRequestPermissionRationale(asked[i])) {
                        permanentlyDenied.add(asked[i]);
                    }
                }
            }
            RequestResult callback = result;
            result = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                callback.onGranted(granted);
            } else {
                callback.onDenied(denied, permanentlyDenied);
            }
        }
    }
}
