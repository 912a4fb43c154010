/*
 * Serializable holder of OBU record fields, all strings defaulting to empty, so an unset field
 * never reads as null.
 */
package com.solnorix.obu.ui.obuopen.bean

import java.io.Serializable

/**
 * obu的mfr信息
 */
class ObuMfr: Serializable {
    var id:String = ""
    var channel:String = ""
    var cardNo:String = ""
    var deviceId:String = ""
    var mfr:String = ""
    var userId:String = ""
    var obuStatus:String = ""
    var plateNumber:String = ""
    var plateColor:String = ""
}
