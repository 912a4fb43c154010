/*
 * Pairs the interface's own result code and text with the code and text the device returned.
 * toString prints all four fields, and null text shows as "null".
 */
package aldaria.etc.obu.common;

/**
 * 接口返回状态：ServiceCode/ServiceInfo 为接口结果，ObuCode/ObuInfo 为设备返回的结果
 */
public class ServiceStatus {
    public int ServiceCode;
    public String ServiceInfo;
    public int ObuCode;
    public String ObuInfo;

    @Override
    public String toString() {
        return "ServiceStatus [ServiceCode=" + ServiceCode + ", ServiceInfo=" + ServiceInfo + ", ObuCode=" + ObuCode
                + ", ObuInfo=" + ObuInfo + "]";
    }
}
