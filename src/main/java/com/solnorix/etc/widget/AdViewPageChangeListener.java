package com.solnorix.etc.widget;

import androidx.viewpager.widget.ViewPager;

/**
 * Page changes of an AdViewPager.
 */
public interface AdViewPageChangeListener extends ViewPager.OnPageChangeListener {
}
