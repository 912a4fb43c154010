/*
 * Builds a frame and renders it as one hex string in toString: prefix, version, source id, target
 * id, four-digit hex length, then the protobuf payload's bytes as hex. The prefix and version
 * start as FE and 01, while the ids, length and payload must be set first, because a null payload
 * throws.
 */
package com.garbebex.obusdkguangxi.airsync.model;

import com.google.protobuf.Message;
import com.garbebex.obusdkguangxi.util.HexUtil;

public class AirSyncFrame {

    private String prefix = "FE";

    private String version = "01";

    private String sourceId;

    private String targetId;

    /**
     * Supplied by the caller through setLength and read only by toString.
     */
    private int length;

    private Message payload;

    public void setPayload(Message payload) {
        this.payload = payload;
    }

    public Message getPayload() {
        return payload;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getVersion() {
        return version;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getTargetId() {
        return targetId;
    }

    @Override
    public String toString() {
        // length as upper-case hex, left-padded with zeros to at least four digits
        String str = Integer.toHexString(length).toUpperCase();
        // For example, a length of 26 gives "1A", which is padded to "001A"; values above 0xFFFF
        // keep every digit.
        while (str.length() < 4) {
            str = "0" + str;
        }
        // The ids are inserted as given, with no padding or validation.
        return prefix + version + sourceId + targetId + str + HexUtil.toHex(payload.toByteArray());
    }

}
