/*
 * Holds process-wide mutable static settings: protocol name, wrapper protocol choice, vendor name,
 * last error code, version text and a free config value.
 */
package com.dalviza.blecardsdk.libaries.sdk_config;

public class SDKConfig
{
    //协议名称
    public static String protocolName = "PROTOCAL_24";

    public enum WxWrapperProtocol
    {
        TWO4, DOUBLE3
    };

    public static WxWrapperProtocol wrapperProtocol = WxWrapperProtocol.TWO4;

    public static String vendorName = "齐鲁";

    //最后的error code
    public static int lastErrorCode = -1;

    //SDK当前版本号
    public static String versionText = "版本号 V1.4.9";

    public static String configValue;
}
