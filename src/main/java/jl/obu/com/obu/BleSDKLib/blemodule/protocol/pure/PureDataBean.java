/*
 * Splits a payload hex string into a two-character command byte and the remaining content, so
 * "0102AB" gives "01" and "02AB"; shorter input makes substring throw.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure;

public class PureDataBean {
    private String typeCommand;
    private String content;

    public PureDataBean(String data) {
        this.typeCommand = data.substring(0,2);
        this.content = data.substring(2);
    }
    @Override
    public String toString() {
        return "PureFE55AADataBean{" +
                "typeCommand='" + typeCommand + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
