/*
 * The nested Content class mirrors a nested object in the reply, so encryptedData sits one level
 * below status.
 */
package com.solnorix.etcobureader.reader;

import java.io.Serializable;

/**
 * 聚利设备认证接口返回：status 为 "OK" 时 content.encryptedData 为认证数据
 */
public class JuLiAuthBean implements Serializable {
    public String status;
    public Content content;

    public static class Content implements Serializable {
        public String encryptedData;
    }
}
