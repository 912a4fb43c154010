/*
 * Fills, once at class load, a table that maps the ordinal of each listed DeviceEnum constant to a
 * case number from 1 to 10, so code can switch on a plain int instead of on the enum itself.
 */
package com.solnorix.obu.ui.obuopen.ktx;

import com.solnorix.etc.channel.DeviceEnum;

/**
 * 设备枚举在 switch 中使用的序号映射表
 */
public final class DeviceEnumSwitchMap {
    /**
     * The table is sized from DeviceEnum.values(), so any constant not listed below keeps the
     * default 0, which matches no case number.
     */
    public static final int[] $SwitchMap$com$wlqq$etc$channel$DeviceEnum = new int[DeviceEnum.values().length];

    static {
        $SwitchMap$com$wlqq$etc$channel$DeviceEnum[DeviceEnum.JINYI_OBU.ordinal()] = 1;
        $SwitchMap$com$wlqq$etc$channel$DeviceEnum[DeviceEnum.ALDARIA_OBU.ordinal()] = 2;
        $SwitchMap$com$wlqq$etc$channel$DeviceEnum[DeviceEnum.ALDARIA_OBU_GUANGXI.ordinal()] = 3;
        $SwitchMap$com$wlqq$etc$channel$DeviceEnum[DeviceEnum.CHENGGU_OBU_SHANDONG.ordinal()] = 4;
        $SwitchMap$com$wlqq$etc$channel$DeviceEnum[DeviceEnum.CHENGGU_OBU.ordinal()] = 5;
        $SwitchMap$com$wlqq$etc$channel$DeviceEnum[DeviceEnum.WOQI_OBU_GUANGXI.ordinal()] = 6;
        $SwitchMap$com$wlqq$etc$channel$DeviceEnum[DeviceEnum.UNKNOWN.ordinal()] = 7;
        $SwitchMap$com$wlqq$etc$channel$DeviceEnum[DeviceEnum.JULI_OBU.ordinal()] = 8;
        $SwitchMap$com$wlqq$etc$channel$DeviceEnum[DeviceEnum.AITESI_OBU_GUANGXI.ordinal()] = 9;
        $SwitchMap$com$wlqq$etc$channel$DeviceEnum[DeviceEnum.AITESI_OBU_QIANTONG.ordinal()] = 10;
    }
}
