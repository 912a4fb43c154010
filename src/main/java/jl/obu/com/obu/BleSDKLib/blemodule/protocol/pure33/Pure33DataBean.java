/*
 * Splits a reassembled hex payload into its first byte, the command type, and the remaining hex as
 * content. Input shorter than two characters throws.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure33;

/**
 * 功能：33协议收到的数据（指令类型 + 内容）
 */
public class Pure33DataBean {

    private String typeCommand;


    private String content;
    public Pure33DataBean(String datastr) {
        this.typeCommand = datastr.substring(0, 2);
        this.content = datastr.substring(2);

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
