/*
 * One photo slot. The constructor sets only its kind, so localPath, picUrl and storeId stay null
 * until a photo is chosen or fillSubmitInfo copies saved values in.
 */
package com.solnorix.etc.module.cancelcard.dataupload.bean;

import java.io.Serializable;

/**
 * One photo slot of a cancel order: its kind, the local file chosen, and once uploaded the
 * server's store id and url.
 */
public class DataPicBean implements Serializable {
    public DataPicEnum dataPicEnum;
    public String localPath;
    public String picUrl;
    public String storeId;

    public DataPicBean(DataPicEnum dataPicEnum) {
        this.dataPicEnum = dataPicEnum;
    }
}
