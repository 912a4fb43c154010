/*
 * Serializable holder for one card number, which defaults to an empty string.
 */
package com.solnorix.obu.ui.obuopen.bean

import java.io.Serializable

class FastValidateInfo: Serializable {
    //卡号
    var cardNo:String = ""
}
