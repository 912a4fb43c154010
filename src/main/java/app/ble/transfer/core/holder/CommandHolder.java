/*
 * Carries a command's ServiceRecord result; create() returns a holder whose record is still null.
 */
package app.ble.transfer.core.holder;

import com.aldaria.etcble.hcb.protocol.ServiceRecord;

/**
 * 指令执行结果的持有者
 */
public class CommandHolder {
    public ServiceRecord record;

    public static CommandHolder create() {
        return new CommandHolder();
    }
}
