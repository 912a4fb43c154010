/*
 * A scanned device's name, address and received signal strength, kept as public fields.
 */
package aldaria.etc.obu.common;

/**
 * 扫描到的设备：名称、地址、信号强度
 */
public class Device {
    public String name;
    public String address;
    public int rssi;
}
