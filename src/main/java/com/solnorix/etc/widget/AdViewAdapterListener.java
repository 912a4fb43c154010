/*
 * Each method has the PagerAdapter signature of the same name, and AdViewPager forwards every
 * adapter call to it unchanged, so implementations follow PagerAdapter's rules.
 */
package com.solnorix.etc.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Pages of an AdViewPager: the same calls a PagerAdapter makes.
 */
public interface AdViewAdapterListener {
    int getCount();

    int getItemPosition(Object object);

    boolean isViewFromObject(View view, Object object);

    Object instantiateItem(ViewGroup container, int position);

    void destroyItem(ViewGroup container, int position, Object object);
}
