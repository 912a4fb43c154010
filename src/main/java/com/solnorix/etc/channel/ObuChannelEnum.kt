/*
 * Lists OBU channels with a string code and a card name, covering a subset of the EtcChannelEnum
 * codes.
 */
package com.solnorix.etc.channel

enum class ObuChannelEnum(val code: String, val cardName: String) {
    Sutong("3201", "苏通卡"),
    Guangxi("4501", "八桂行"),
    Sanqin("6101", "三秦通"),
    Qilu("3701", "鲁通卡"),
    Qiantong("5201", "黔通卡"),
    Yuetong("4401", "粤通卡"),
    Longtong("2301", "龙通卡"),
    ChangXing("9901", "ETC卡"),
    ZheTong("3301", "浙通卡"),
    MBSutong("3299", "新苏通卡"),

    /**
     * Fallback constant for channels not listed above.
     */
    UNKNOW("", "")
}
