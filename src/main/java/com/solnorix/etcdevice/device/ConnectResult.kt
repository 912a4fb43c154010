/*
 * Lists connection and authentication outcomes, each pairing a numeric code with a user-facing
 * message in Chinese.
 */
package com.solnorix.etcdevice.device

enum class ConnectResult(code: Int, message: String) {
    SUCCESS(200, "认证成功"),
    CONNECT_SUCCESS(1, "连接成功"),
    CONNECT_FAIL(-1, "设备连接失败"),
    PARAM_WRONG(-2, "连接参数错误"),
    NOT_FOUND(-3, "搜索不到任何设备，请检查您的设备是否打开，确保设备指示灯已点亮!"),
    NOT_SUPPORT(-4, "设备不支持蓝牙连接"),
    AUTH_FAIL(-5, "系统对设备认证失败");

    var code: Int = code
        internal set
    var message: String = message
        internal set

    companion object {
        /**
         * Returns the first constant whose current code matches, or NOT_FOUND when no constant has
         * that code.
         */
        fun fromCode(code: Int): ConnectResult {
            return ConnectResult.values().find { it.code == code } ?: NOT_FOUND
        }
    }
}
