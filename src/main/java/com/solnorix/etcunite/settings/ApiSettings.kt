/*
 * Describes how one API call is sent and shown. The required members give its URL, its host type
 * and the Type its result is read as. By default, toasts, progress dialogs, encryption, sessions
 * and secured actions are on, while multipart and the new encryption are off.
 */
package com.solnorix.etcunite.settings

import java.lang.reflect.Type

/**
 * Implementers must supply apiUrl, hostType and resultType; every other member has a default.
 */
interface ApiSettings {
    fun getApiUrl(): String
    fun getHostType(): String
    fun getResultType(): Type

    /**
     * Default implementation returns true
     */
    fun isShowToast(): Boolean {
        return true
    }


    /**
     * Default implementation returns false
     */
    fun isNewEncrypt(api: String?): Boolean {
        return false
    }


    /**
     * Default implementation returns true
     */
    fun isShowProgressDialog(): Boolean {
        return true
    }

    /**
     * Default implementation returns true
     */
    fun isNoSessionApi(api: String?): Boolean {
        return true
    }

    /**
     * Default implementation returns true
     */
    fun isEncrypt(): Boolean {
        return true
    }

    /**
     * Default implementation returns true
     */
    fun isSecuredAction(): Boolean {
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
     * The empty companion lets extension functions be declared on ApiSettings itself.
     */
    companion object
}
