/*
 * Holds a result code and an info string that are fixed when the object is built; nothing changes
 * them afterwards.
 */
package etc.obu.data;

/**
 * 接口调用结果：serviceCode 为 0 表示成功，serviceInfo 为返回数据或说明
 */
public class ServiceStatus {
    /**
     * Starts at -1, so an object from the no-argument constructor reads as a failure.
     */
    private int serviceCode = -1;
    private String serviceInfo;

    public ServiceStatus() {
    }

    public ServiceStatus(int serviceCode, String serviceInfo) {
        this.serviceCode = serviceCode;
        this.serviceInfo = serviceInfo;
    }

    public int getServiceCode() {
        return serviceCode;
    }

    public String getServiceInfo() {
        return serviceInfo;
    }
}
