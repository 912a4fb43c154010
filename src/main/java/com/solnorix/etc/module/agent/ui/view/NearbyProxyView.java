/*
 * The callback through which the presenter hands a finished route-planning link to the screen.
 */
package com.solnorix.etc.module.agent.ui.view;

import com.solnorix.etc.mvp.MvpView;

public interface NearbyProxyView extends MvpView {
    /**
     * 打开线路规划
     *
     * @param uri 唤起线路规划url
     */
    void openRoutePlanning(final String uri);
}
