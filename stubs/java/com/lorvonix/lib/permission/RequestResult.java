// Stand-in for the maker's permission library RequestResult: the outcome of a permission request.
package com.lorvonix.lib.permission;

import java.util.List;

public interface RequestResult {
    void onGranted(List<String> granted);

    void onDenied(List<String> denied, List<String> permanentlyDenied);
}
