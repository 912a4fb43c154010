// Stand-in for the host's common dialog library ItemClickHandler: receives a dialog list's item clicks.
package com.solnorix.common.dialog;

import android.view.View;
import android.widget.AdapterView;

public interface ItemClickHandler {
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
