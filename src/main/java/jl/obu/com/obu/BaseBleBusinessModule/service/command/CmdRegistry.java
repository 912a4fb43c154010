/*
 * Singleton that keeps at most one BaseCmd under the fixed key "CMD". setCommand replaces any
 * earlier one, and getCommand returns null until something is set.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service.command;

import java.util.HashMap;

/***
 * 指令注册类</br>
 *
 */
public class CmdRegistry {
    private static String toolName = "CmdTool";
    private static CmdRegistry instance = new CmdRegistry();
    private HashMap<String,BaseCmd> commands = new HashMap<>();
    public static CmdRegistry getInstance() {
        return instance;
    }

    /**
     * 设置指令
     * @param cmd 对应的协议指令类型
     */
    public void setCommand(BaseCmd cmd) {
        commands.put("CMD", cmd);
    }

    /**
     * 获取指令
     * @return 返回默认组装的协议指令
     */
    public BaseCmd getCommand() {
        return commands.get("CMD");
    }
}
