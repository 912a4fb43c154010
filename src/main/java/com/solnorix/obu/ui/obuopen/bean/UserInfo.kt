/*
 * Serializable holder for a mobile number and ID card number, both defaulting to empty.
 */
package com.solnorix.obu.ui.obuopen.bean

import java.io.Serializable

class UserInfo : Serializable{
    /**
     * 手机号码
     */
    var mobile:String = ""

    /**
     * 身份证号码
     */
    var idCard:String = ""
}
