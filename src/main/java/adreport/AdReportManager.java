/*
 * Sends ad click and view events to a host-side service. reportAdEvent builds a JSON payload
 * through AdReportParamsHelper and passes it to callHostService, which forwards it under the name
 * "ReportService" and returns the reply. If the call throws, the caller gets the fixed
 * RESP_REMOTE_EXCEPTION JSON instead.
 */
package adreport;

import com.solnorix.host.client.utils.HostServiceClientUtil;

/**
 * 广告通用上报 sdk
 */
public class AdReportManager {
    /**
     * 上报广告点击或者展示事件
     *
     * @param advId     广告ID
     * @param eventType 1:点击 2:展示
     */
    public void reportAdEvent(String advId, int eventType) {
        String params = AdReportParamsHelper.getAdReportAdParams(advId, eventType);
        // The host's reply is discarded, so a failed report only shows up as a printed stack
        // trace.
        callHostService(params);
    }

    /**
     * 远端和本地进行交互
     *
     * @param data 业务端传入的data，用来传递给远端的数据
     * @return 远端传递过来的数据
     */
    public String callHostService(String data) {
        try {
            // The String cast sits inside the try, so a reply of another type also ends in the
            // catch and yields RESP_REMOTE_EXCEPTION.
            return (String)HostServiceClientUtil.callHostService("ReportService", 1, data, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RESP_REMOTE_EXCEPTION;
    }

    public static final String RESP_REMOTE_EXCEPTION = "{\"status\":-1,\"msg\":\"RemoteException\",\"data\":\"\"}";

    private static final AdReportManager INSTANCE = new AdReportManager();

    public static AdReportManager getInstance() {
        return INSTANCE;
    }
}
