/*
 * Singleton holding hex APDU command strings as private fields. Its one public helper splits a
 * semicolon-separated batch of commands into a list.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service.command;

import java.util.ArrayList;

/**
 * Apdu自定义指令封装</br>
 *
 *
 */

public class ApduCommands {
    private static String toolName = "CosTool";
    private static ApduCommands instance = new ApduCommands();
    //CPU卡选择ADF
    private String selectAdfCmd = "00A40000021001";
    //CPU卡选择MF
    private String selectMfCmd = "00A40000023F00";
    //CPU卡选择DF
    private String selectDfCmd = "00A4000002DF01";
    //CPU卡读二进制
    private String readBinaryCmd = "00B0960037";
    //CPU卡读记录
    private String readRecordCmd = "00B201CC2B";
    private String readRecordAltCmd="00B201C417";
    // 获取余额
    private String getBalanceCmd = "805C000204";
    //读二进制
    private String readBinaryPrefixCmd = "00B0";
    private String getResponseCmd = "805000";
    private String externalAuthCmd = "805200000B";
    private String verifyCmd = "805A000202";
    private String readBinaryFullCmd = "00B400000A";
    private String updateKeyCmd = "04D695";
    private String updateKeyAltCmd = "04D696";
    private String writeKeyCmd = "04D681";
    private String writeKeyAltCmd="04D681";
    private String readDataCmd="00D6";
    private String  fileCmd = "0059000001";

    public static ApduCommands getInstance() {
        return instance;
    }

    /**
     * 解析指令</br>
     * @param cmd 待解析的指令，多条指令以";"分隔
     * @return 拆分后的待返回的指令数据
     */
    public ArrayList<String> splitCommands(String cmd){
        // Null or empty input yields null rather than an empty list, so callers must handle null.
        if(cmd==null||cmd.equals("")){
            return null;
        }
        ArrayList<String> commands = new ArrayList<>();
        // String.split drops trailing empty pieces but keeps leading and inner ones. For example,
        // "A;B;" gives [A, B], while "A;;B" gives three entries with an empty one in the middle.
        if(cmd.contains(";")){
            String commandsArray [] = cmd.split(";");
            for(int i=0;i<commandsArray.length;i++){
                commands.add(commandsArray[i]);
            }
        }else{
            // A string without any ';' becomes a one-element list holding it unchanged.
            commands.add(cmd);
        }
        return commands;
    }
}
