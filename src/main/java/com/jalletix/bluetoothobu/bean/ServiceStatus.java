/*
 * Holds two int codes and three text values in a serializable object with plain accessors; it
 * defines no toString, so printing it shows only the class name and hash code.
 */
package com.jalletix.bluetoothobu.bean;

import java.io.Serializable;

public class ServiceStatus implements Serializable {
    private int ServiceCode;
    /**
     * A String field that only shares its name with the ServiceInfo class; it holds no ServiceInfo
     * object.
     */
    private String ServiceInfo;
    private int ObuCode;
    private String ObuInfo;
    private String Message;

    public int getServiceCode() {
        return this.ServiceCode;
    }

    public void setServiceCode(int serviceCode) {
        this.ServiceCode = serviceCode;
    }

    public String getServiceInfo() {
        return this.ServiceInfo;
    }

    public void setServiceInfo(String serviceInfo) {
        this.ServiceInfo = serviceInfo;
    }

    public int getObuCode() {
        return this.ObuCode;
    }

    public void setObuCode(int obuCode) {
        this.ObuCode = obuCode;
    }

    public String getObuInfo() {
        return this.ObuInfo;
    }

    public void setObuInfo(String obuInfo) {
        this.ObuInfo = obuInfo;
    }

    public String getMessage() {
        return this.Message;
    }

    public void setMessage(String message) {
        this.Message = message;
    }
}
