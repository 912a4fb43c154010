package com.solnorix.etcunite.settings

import java.lang.reflect.Type

/**
 * Implementers must supply appId, appSecret and tokenType; every other member has a default.
 */
interface Settings2 {
    fun getAppId(): String
    fun getAppSecret(): String
    fun getTokenType(): Type

    /**
     * Default implementation returns true
     */
    fun isLoggingEnabled(): Boolean {
        return true
    }


    /**
     * Default implementation returns false
     */
    fun isAllowed(feature: String?): Boolean {
        return false
    }


    /**
     * Default implementation returns true
     */
    fun enableCache(): Boolean {
        return true
    }

    /**
     * Default implementation returns true
     */
    fun isSecure(feature: String?): Boolean {
        return true
    }

    /**
     * Default implementation returns true
     */
    fun isDebug(): Boolean {
        return true
    }

    /**
     * Default implementation returns true
     */
    fun isOffline(): Boolean {
        return true
    }

    /** 参数是否加密，默认加密 */
    fun needEncrypt(param: String): Boolean {
        return true
    }

    /** 是否带会话，默认带 */
    fun needSession(): Boolean {
        return true
    }

    /** 是否以 multipart 提交，默认否 */
    fun isMultipart(): Boolean {
        return false
    }

    /**
     * The empty companion lets extension functions be declared on Settings2 itself.
     */
    companion object
}
