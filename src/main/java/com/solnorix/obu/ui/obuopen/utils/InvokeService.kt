/*
 * Looks up the registered bridge service implementation through ApiManager; the result may be
 * null.
 */
package com.solnorix.obu.ui.obuopen.utils

import com.mb.lib.bridge.service.INativeInvokeBridgeService
import com.lorvonix.lib.componentcore.ApiManager

fun getService(): INativeInvokeBridgeService? =
    ApiManager.getImpl(INativeInvokeBridgeService::class.java)
