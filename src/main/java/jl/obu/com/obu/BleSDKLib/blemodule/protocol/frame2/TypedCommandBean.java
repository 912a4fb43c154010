/*
 * Splits a hex string into its first byte (two characters), kept as the command type, and the
 * remainder, kept as content.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame2;

/**
 * 首字节为命令类型，其余为命令内容
 **/

public class TypedCommandBean {

    private String typeCommand;
    private String content;

    public TypedCommandBean(String data) {
        // Input shorter than two characters throws StringIndexOutOfBoundsException; input of
        // exactly two leaves content empty.
        typeCommand = data.substring(0, 2);
        content = data.substring(2);
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "Pure33DataBean{" +
                "typeCommand='" + typeCommand + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
