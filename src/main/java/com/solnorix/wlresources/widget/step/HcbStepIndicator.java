package com.solnorix.wlresources.widget.step;

import android.content.Context;
import android.util.AttributeSet;

import com.solnorix.etc.widget.DebitStepIndicator;

/**
 * Step indicator of the cancel-card and switch flows: the same drawing as DebitStepIndicator,
 * with the current step set at once.
 */
public class HcbStepIndicator extends DebitStepIndicator {

    public HcbStepIndicator(Context context) {
        super(context);
    }

    public HcbStepIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HcbStepIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCurrentStep(int step) {
        go(step, false);
    }
}
