/*
 * Concatenates the fixed prefix and version with command, subCommand and payload; unset fields
 * render as the literal "null".
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.model.frame;

public class FrameHeader {
    public String prefix = "FE";
    public String version = "01";
    public String command;
    public String subCommand;
    public String payload;

    @Override
    public String toString() {
        return prefix + version + command + subCommand + payload;
    }
}
