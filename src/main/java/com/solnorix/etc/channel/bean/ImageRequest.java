/*
 * Serializable holder of five string fields for an image request.
 */
package com.solnorix.etc.channel.bean;

import java.io.Serializable;

public class ImageRequest implements Serializable {
    public String picType;
    public String storeId;
    public String deviceId;
    public String filePath;
    public String typeDesc;

    /**
     * Sets storeId and deviceId to empty strings; picType, filePath and typeDesc keep their
     * values.
     */
    public void resetUpload(){
        this.storeId = "";
        this.deviceId = "";
    }
}
