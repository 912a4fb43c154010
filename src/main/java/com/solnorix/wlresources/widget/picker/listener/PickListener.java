package com.solnorix.wlresources.widget.picker.listener;

import com.solnorix.wlresources.widget.picker.PickView;

/**
 * Called when the picked index of a PickView changes from fromWhom to havePicked.
 */
public interface PickListener {
    void onPick(PickView pickView, int fromWhom, int havePicked);
}
