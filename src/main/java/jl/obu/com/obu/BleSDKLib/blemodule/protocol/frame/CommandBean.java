/*
 * Splits a hex string into a command, its first two characters (one byte), and the content after
 * them.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame;

public class CommandBean {

    private String command;

    private String content;

    /**
     * Input shorter than two characters throws from substring.
     */
    public CommandBean(String data) {
        this.command = data.substring(0, 2);
        this.content = data.substring(2);
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "Pure33DataBean{" +
                "typeCommand='" + command + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
