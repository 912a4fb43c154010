/*
 * Shared mutable region name, JIANG_SU until BleConnectController.handleVersionRead sets it.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.sdk.region;

public class RegionConfig {
    public static String region = "JIANG_SU";

    public RegionConfig() {
    }
}
