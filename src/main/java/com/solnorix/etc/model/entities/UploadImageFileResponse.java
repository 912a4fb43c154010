package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 图片上传结果
 */
public class UploadImageFileResponse implements Serializable {
    public String imageUrl;
    public String storeId;
}
