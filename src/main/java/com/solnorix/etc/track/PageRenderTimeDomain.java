/*
 * Measures one page render per start/end pair. start() stores the uuid that the tracker returns,
 * and end() closes that measurement once and then clears the uuid, so a repeated end() or an end()
 * without start() sends nothing.
 */
package com.solnorix.etc.track;

import com.solnorix.utils.text.StringUtils;
import com.lorvonix.lib.tracker.service.pub.TrackHelper;

import java.util.Map;

public final class PageRenderTimeDomain {

    private final String mScenario;
    private String mUuid;

    public PageRenderTimeDomain(String scenario) {
        mScenario = scenario;
    }

    public void start() {
        try {
            mUuid = TrackHelper.trackCommonTimeCostPageRenderStart(mScenario, new Map[0]).getUuid();
        } catch (NoSuchMethodError e) { // 兼容性异常捕获
            e.printStackTrace();
        }
    }

    public void end() {
        try {
            if (StringUtils.isNotEmpty(mUuid)) {
                TrackHelper.trackCommonTimeCostEnd(mUuid, new Map[0]);
                mUuid = "";
            }
        } catch (NoSuchMethodError e) { // 兼容性异常捕获
            e.printStackTrace();
        }
    }
}
