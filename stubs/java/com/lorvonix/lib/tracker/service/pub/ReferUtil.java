// Stand-in for the maker's tracker library ReferUtil: stores the referring spot (spm) in the
// intent of the page being opened.
package com.lorvonix.lib.tracker.service.pub;

import android.content.Intent;

public final class ReferUtil {
    public static final String EXTRA_REFER_SPM = "refer_spm";

    private ReferUtil() {
    }

    public static void referPVSpm(Intent intent, String parentPage) {
        if (intent != null) {
            intent.putExtra(EXTRA_REFER_SPM, parentPage);
        }
    }

    public static void referTapSpmToTab(Intent intent, String page, String region, String element) {
        if (intent != null) {
            intent.putExtra(EXTRA_REFER_SPM, page + "." + region + "." + element);
        }
    }
}
