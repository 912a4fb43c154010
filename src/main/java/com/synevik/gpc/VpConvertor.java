package com.synevik.gpc;

import java.util.HashMap;
import java.util.Map;

/**
 * 前置应答：应答码、流水号、前置时间、终端号、网点号与业务数据。
 */
public class VpConvertor {
    private final String responseCode;
    private final String trace;
    private final String terminalTime;
    private final String terminalId;
    private final String netnodeId;
    private final HashMap<String, String> datas;

    VpConvertor(String responseCode, String trace, String terminalTime, String terminalId, String netnodeId,
                HashMap<String, String> datas) {
        this.responseCode = responseCode;
        this.trace = trace;
        this.terminalTime = terminalTime;
        this.terminalId = terminalId;
        this.netnodeId = netnodeId;
        this.datas = datas;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getTrace() {
        return trace;
    }

    public String getTerminalTime() {
        return terminalTime;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getNetnodeId() {
        return netnodeId;
    }

    public Map<String, String> getDatas() {
        return datas;
    }
}
