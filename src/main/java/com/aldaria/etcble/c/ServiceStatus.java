/*
 * A mutable code-and-text result. toString labels the lowercase fields as ServiceCode and
 * ServiceInfo and prints null text as "null".
 */
package com.aldaria.etcble.c;

/**
 * Holds a code and a text; the fields are public, so the setters are optional.
 */
public class ServiceStatus {
    public int serviceCode;
    public String serviceInfo;
    /**
     * Leaves the code at 0 and the text null until the setters are called.
     */
    public ServiceStatus(){

    }
    public void setServiceCode(int sc){
        this.serviceCode = sc;
    }
    public void setServiceInfo(String s){
        this.serviceInfo = s;
    }

    @Override
    public String toString() {
        return "ServiceStatus [ServiceCode="+ serviceCode + ", ServiceInfo="+ serviceInfo +"]";
    }
}
