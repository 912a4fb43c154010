/*
 * Mutable holder of hex command codes for card reset, direct ICC and ESAM transmission and the
 * A5-prefixed device queries, each starting from a default value. The reset and transmit codes can
 * be replaced through setters, while the device query codes keep their defaults. CmdRegistry keeps
 * one instance under a fixed key.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service.command;

/**
 * 协议20个范围内基础指令
 *
 */
public class BaseCmd {
    // ICC卡复位指令
    private String iccResetCmd = "A2";
    // ESAM卡复位指令
    private String esamResetCmd = "A2";
    // ICC卡直接传输指令
    private String iccTransCmd = "A3";
    // ESAM卡直接传输指令
    private String esamTransCmd = "A7";
    // 读取OBU基础信息指令
    private String deviceCmdA5 = "A5";
    // 设备SN指令
    private String deviceSnCmd = "A5C0";
    // 版本号指令
    private String deviceVersionCmd = "A5C1";
    // 电量指令
    private String deviceBatteryCmd = "A5C2";

    /**
     * 获取ICC复位指令
     * @return
     */
    public String getIccResetCmd() {
        return iccResetCmd;
    }

    /**
     * 设置ICC复位指令
     * @param iccResetCmd
     */
    public void setIccResetCmd(String iccResetCmd) {
        // The value is stored as given with no check, so a null or malformed code reaches later
        // readers unchanged.
        this.iccResetCmd = iccResetCmd;
    }

    /**
     * 设置ESAM复位指令
     * @param esamResetCmd
     */
    public void setEsamResetCmd(String esamResetCmd) {
        this.esamResetCmd = esamResetCmd;
    }

    /**
     * 获取ICC直接传输指令
     * @return
     */
    public String getIccTransCmd() {
        return iccTransCmd;
    }

    /**
     * 设置ICC直接传输指令
     * @param iccTransCmd
     */
    public void setIccTransCmd(String iccTransCmd) {
        this.iccTransCmd = iccTransCmd;
    }

    /**
     * 获取ESAM直接传输指令
     * @return
     */
    public String getEsamTransCmd() {
        return esamTransCmd;
    }

    /**
     * 设置ESAM直接传输指令
     * @param esamTransCmd
     */
    public void setEsamTransCmd(String esamTransCmd) {
        this.esamTransCmd = esamTransCmd;
    }

    @Override
    public String toString() {
        // Builds one line of text with upper-case labels. The bare A5 code is left out, while its
        // SN, version and battery forms appear.
        return "BaseCmd{" +
                "ICC_RESET_CMD='" + iccResetCmd + '\'' +
                ", ESAM_RESET_CMD='" + esamResetCmd + '\'' +
                ", ICC_TRANS_CMD='" + iccTransCmd + '\'' +
                ", ESAM_TRANS_CMD='" + esamTransCmd + '\'' +
                ", DEVICE_SN_CMD='" + deviceSnCmd + '\'' +
                ", DEVICE_VERSION_CMD='" + deviceVersionCmd + '\'' +
                ", DEVICE_BATTERY_CMD='" + deviceBatteryCmd + '\'' +
                '}';
    }
}
