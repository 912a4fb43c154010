/*
 * Produced by readTag; hex is uppercased and includes the continuation bytes up to and including
 * the terminating byte.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.field;

/**
 * 读取到的一段varint数据
 * length为其十六进制字符数，hex为对应的十六进制字符串
 */
public class ProtoTag {
    public int length;
    public String hex;

    public ProtoTag() {
        length = 0;
        hex    = "";
    }

    @Override
    public String toString() {
        return hex;
    }
}
