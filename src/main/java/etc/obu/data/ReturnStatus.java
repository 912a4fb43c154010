package etc.obu.data;

/**
 * 最近一次指令的状态：0 成功；卡片指令失败时为状态字（如 0x6A83），否则为错误码；errString 为说明
 */
public class ReturnStatus {
    private int status;
    private String errString = "";

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getErrString() {
        return errString;
    }

    public void setErrString(String errString) {
        this.errString = errString;
    }
}
