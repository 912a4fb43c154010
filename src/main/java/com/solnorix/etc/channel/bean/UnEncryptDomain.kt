/*
 * Serializable holder of four string fields, each defaulting to empty.
 */
package com.solnorix.etc.channel.bean

import java.io.Serializable

class UnEncryptDomain : Serializable {


    var nextOrder = ""
    var listNo = ""
    var mac = ""
    var clearInstructions = ""
}
