/*
 * One mutable bean serves both directions. The empty constructor starts a request to be filled in,
 * and the two-argument constructor builds a result from a code and a message.
 */
package com.solnorix.etcunite;

/**
 * 图片选择请求与结果：请求时填写页面信息与图片类型，结果带回 code、描述与图片
 */
public class PicInfoBean {
    /**
     * 0 success; negative values are failures described by msg.
     */
    public int code;
    public String msg;
    public String filePath;
    public String base64;

    public int pictureType;
    public int direction;
    public int chooseType;
    public String title;
    public String pageName;
    public String referPageName;

    public PicInfoBean() {
    }

    public PicInfoBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
