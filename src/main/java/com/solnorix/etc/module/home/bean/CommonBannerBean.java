/*
 * Holds one banner's image, link and video fields as strings.
 */
package com.solnorix.etc.module.home.bean;

import java.io.Serializable;

/**
 * 首页横幅（图片或视频），视频宽高为像素字符串
 */
public class CommonBannerBean implements Serializable {
    public String imageUrl;
    public String linkUrl;
    public String videoUrl;
    public String videoCoverUrl;
    public String videoWidth;
    public String videoHeight;

    /**
     * A null or empty videoUrl means an image banner; any other value, even only spaces, counts as
     * video.
     */
    public boolean isVideo() {
        return videoUrl != null && !videoUrl.isEmpty();
    }
}
