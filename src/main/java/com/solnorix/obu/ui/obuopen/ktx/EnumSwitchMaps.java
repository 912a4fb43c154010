/*
 * Holds four tables that map an enum constant's ordinal to a case number: one for DeviceEnum and
 * three for ObuChannelEnum, all filled in the static block when the class is first loaded. In each
 * table the listed constants are numbered from 1 in the order written, and any constant left out
 * keeps 0. The three channel tables differ only in coverage. The first includes Yuetong, so
 * Longtong is 7 there but 6 in the other two.
 */
package com.solnorix.obu.ui.obuopen.ktx;

import com.solnorix.etc.channel.DeviceEnum;
import com.solnorix.etc.channel.ObuChannelEnum;

/**
 * 设备与渠道枚举在 switch 中使用的序号映射表
 */
public final class EnumSwitchMaps {
    /**
     * This has the same contents as the device table in DeviceEnumSwitchMap: ten constants
     * numbered 1 to 10 in the order written below.
     */
    public static final int[] $SwitchMap$com$wlqq$etc$channel$DeviceEnum = new int[DeviceEnum.values().length];
    /**
     * Each channel array is assigned only in the static block, which must create it before it
     * writes any entry.
     */
    public static final int[] $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum;
    public static final int[] $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum$;
    public static final int[] $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum$$;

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
        // The array is sized to every ObuChannelEnum constant, and only the seven set below get 1
        // to 7.
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum = new int[ObuChannelEnum.values().length];
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum[ObuChannelEnum.Sutong.ordinal()] = 1;
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum[ObuChannelEnum.Guangxi.ordinal()] = 2;
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum[ObuChannelEnum.Sanqin.ordinal()] = 3;
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum[ObuChannelEnum.Qilu.ordinal()] = 4;
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum[ObuChannelEnum.Qiantong.ordinal()] = 5;
        // Yuetong appears only in this first channel table, so it maps to 0 in the two tables
        // below.
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum[ObuChannelEnum.Yuetong.ordinal()] = 6;
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum[ObuChannelEnum.Longtong.ordinal()] = 7;
        // The order is the same as in the first table but without Yuetong, so Qiantong stays 5
        // while Longtong moves from 7 to 6.
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum$ = new int[ObuChannelEnum.values().length];
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum$[ObuChannelEnum.Sutong.ordinal()] = 1;
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum$[ObuChannelEnum.Guangxi.ordinal()] = 2;
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum$[ObuChannelEnum.Sanqin.ordinal()] = 3;
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum$[ObuChannelEnum.Qilu.ordinal()] = 4;
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum$[ObuChannelEnum.Qiantong.ordinal()] = 5;
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum$[ObuChannelEnum.Longtong.ordinal()] = 6;
        // This table holds exactly the same six entries as the one above: Sutong is 1, Longtong is
        // 6 and Yuetong is 0.
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum$$ = new int[ObuChannelEnum.values().length];
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum$$[ObuChannelEnum.Sutong.ordinal()] = 1;
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum$$[ObuChannelEnum.Guangxi.ordinal()] = 2;
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum$$[ObuChannelEnum.Sanqin.ordinal()] = 3;
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum$$[ObuChannelEnum.Qilu.ordinal()] = 4;
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum$$[ObuChannelEnum.Qiantong.ordinal()] = 5;
        $SwitchMap$com$wlqq$etc$channel$ObuChannelEnum$$[ObuChannelEnum.Longtong.ordinal()] = 6;
    }
}
