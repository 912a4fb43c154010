package com.aldaria.etcble.c;

/**
 * Holds a code and a text; the fields are public, so the setters are optional.
 */
public class ServiceStatus2 {
    public int serviceCode;
    public String serviceInfo;
    public ServiceStatus2(){

    }
    public void setServiceCode(int sc){
        this.serviceCode = sc;
    }
    public void setServiceInfo(String s){
        this.serviceInfo = s;
    }

    @Override
    public String toString() {
        // The label printed is "ServiceStatus", without the 2.
        return "ServiceStatus [ServiceCode="+ serviceCode + ", ServiceInfo="+ serviceInfo +"]";
    }
}
