/*
 * Serializable pair of strings, storeId and imageUrl, with no logic.
 */
package com.solnorix.etc.channel.bean;

import java.io.Serializable;

public class ImageResponse implements Serializable {
    public String storeId;
    public String imageUrl;
}
