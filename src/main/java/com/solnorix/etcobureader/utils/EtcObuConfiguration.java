/*
 * A process-wide singleton, created on the first getObuConfigInstance call, that forwards
 * reporting, event tracking, reader registration and parameter lookups to the ObuConfigure set by
 * initConfig. Before initConfig, each forwarding call does nothing and getParamValue returns an
 * empty string.
 */
package com.solnorix.etcobureader.utils;

import com.elvelin.gz.hcb.CardReaderDevice;

/**
 * 配置参数类，该类相当于一个管理类：将上报数据，设置读卡器，记录事件，以及其他配置参数都交给接口上层统一进行处理
 *
 */
public class EtcObuConfiguration {
    private static EtcObuConfiguration configuration;
    private ObuConfigure mConfiguration;

    public static EtcObuConfiguration getObuConfigInstance() {
        if (configuration == null) {
            configuration = new EtcObuConfiguration();
        }
        return configuration;
    }

    private EtcObuConfiguration() {

    }

    /**
     * Replaces any earlier host; calls made before this are not stored or replayed.
     */
    public void initConfig(ObuConfigure obuConfigure) {
        this.mConfiguration = obuConfigure;
    }

    public void reportDataObu(String msg, String sdpuType, String readerType, int code) {
        if (mConfiguration != null) {
            String closedAdjustData = getParamValue("etc_close_correct_data");
            //当参数配置关闭了数据修正开关，并且是100000或109000的数据时不上报
            if ("true".equals(closedAdjustData) && (100000 == code || 109000 == code)) {
                return;
            }
            mConfiguration.reportData(msg, sdpuType, readerType, code);
        }
    }

    public void trackEventObu(String etcData, String oubReadCard, String obuReadCardFail, Object o) {
        if (mConfiguration != null) {
            mConfiguration.trackEvent(etcData, oubReadCard, obuReadCardFail, o);
        }
    }

    public void setReaderObu(CardReaderDevice reader) {
        if (mConfiguration != null) {
            mConfiguration.setReader(reader);
        }
    }

    public String getParamValue(String key) {
        if (mConfiguration != null) {
            return mConfiguration.getParamValue(key);
        }
        return "";
    }

    public interface ObuConfigure {
        void reportData(String msg, String sdpuType, String readerType, int code);

        void trackEvent(String category, String action, String label, Object value);

        void setReader(CardReaderDevice reader);

        String getParamValue(String key);
    }
}
