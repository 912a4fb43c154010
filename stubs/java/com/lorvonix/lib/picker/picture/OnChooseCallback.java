// Stand-in for the maker's picture picker OnChooseCallback: the user left the chooser, or the
// camera may not be used.
package com.lorvonix.lib.picker.picture;

public interface OnChooseCallback {
    void onChooseCancel();

    void onPermissionDenied();
}
