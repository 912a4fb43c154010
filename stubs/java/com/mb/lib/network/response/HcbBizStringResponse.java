// Stand-in for the MB network library's HcbBizStringResponse: the server envelope
// {"success", "data", "errorCode", "errorMsg"}, data kept as JSON text.
package com.mb.lib.network.response;

public class HcbBizStringResponse {
    private final boolean success;
    private final String data;
    private final String errorCode;
    private final String errorMsg;

    public HcbBizStringResponse(boolean success, String data, String errorCode, String errorMsg) {
        this.success = success;
        this.data = data;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getData() {
        return data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
