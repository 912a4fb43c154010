/*
 * Joins sdata and then wrtCode into one command string, and throws if either of them is null or
 * blank.
 */
package com.solnorix.etc.channel.bean

fun ObuCmd.toApduCmd(): String {
    if (this.sdata.isNullOrBlank() || this.wrtCode.isNullOrBlank()) {
        throw Exception("指令异常 sdata:${this.sdata} wrtCode:${this.wrtCode}")
    }
    return this.sdata + this.wrtCode
}
