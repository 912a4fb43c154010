/*
 * Holds one parsed record's device id, firmware key and version strings; all three start empty
 * rather than null, and version has a setter but no getter.
 */
package com.syviNo.bleapi.state;

public class VersionEntry {
    private String deviceId;
    private String firmwareKey;
    private String version;

    public VersionEntry() {
        deviceId = "";
        firmwareKey = "";
        version = "";
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFirmwareKey() {
        return firmwareKey;
    }

    public void setFirmwareKey(String firmwareKey) {
        this.firmwareKey = firmwareKey;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
