/*
 * Maps each ETC card channel to a numeric code and a card name.
 */
package com.solnorix.etc.channel

/**
 * The codes are Int here, while ObuChannelEnum holds the same values as strings, so matching
 * across the two enums needs a conversion.
 */
enum class EtcChannelEnum(val code: Int, val cardName: String) {
    HRETC(5201, "黔通卡"),
    SXETC(6101, "三秦通"),
    JSETC(3201, "苏通卡"),
    GXETC(4501, "八桂行"),
    GDETC(4401, "粤通卡"),
    QLETC(3701, "鲁通卡"),
    XLETC(3702, "信联卡"),
    GSETC(6201, "陇通卡"),
    LNETC(2101, "辽通卡"),
    CQETC(5001, "通渝卡"),
    ZJETC(3301, "浙通卡"),
    TJETC(1201, "速通卡"),
    SCETC(5101, "蜀通卡"),
    HLETC(2301, "龙通卡"),
    CLETC(9901, "ETC卡"),
    CLJSETC(3299, "新苏通卡")
}
