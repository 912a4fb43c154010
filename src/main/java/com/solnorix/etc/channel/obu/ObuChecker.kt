/*
 * Declares one suspending check that yields OBU system info as a BaseObuChannel, or null.
 */
package com.solnorix.etc.channel.obu

import com.solnorix.etc.channel.BaseObuChannel

/**
 *  检测OBU是否可用
 */
interface ObuChecker {
    suspend fun checkObuSysInfo(): BaseObuChannel?
}
