/*
 * Holds an OBU's status, device id and card number, where the card number is nullable.
 */
package com.solnorix.etc.channel.bean

import java.io.Serializable

class ObuDetail : Serializable {

    var obuStatus: String = ""

    var deviceId: String = ""

    var cardNo: String? = ""

}
