/*
 * Keeps the home title bar in its opaque look: the setTransparent override always passes false, so
 * icons stay dark while scrolling still fades the background.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.util.AttributeSet;

public class EtcHomeMyEtcTitleBar extends EtcHomeTitleBar {
    public EtcHomeMyEtcTitleBar(Context context) {
        this(context, null);
    }

    public EtcHomeMyEtcTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTransparent(false);
    }

    @Override
    public void setTransparent(boolean transparent) {
        super.setTransparent(false);
    }
}
