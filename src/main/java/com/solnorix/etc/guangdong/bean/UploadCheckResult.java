/*
 * Serializable bean that holds only the public response code string.
 */
package com.solnorix.etc.guangdong.bean;

import java.io.Serializable;

/**
 * 指令结果上传后的校验结果
 */
public class UploadCheckResult implements Serializable {
    public String code;
}
