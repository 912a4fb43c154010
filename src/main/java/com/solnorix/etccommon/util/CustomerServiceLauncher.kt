/*
 * Opens the service robot from a configured value. Values with a link prefix go to
 * EtcHelper.openUrl, and anything else is dialed as a phone number.
 */
@file:JvmName("CustomerServiceLauncher")

package com.solnorix.etccommon.util

import android.content.Context
import com.solnorix.etcunite.common.EtcHelper
import com.solnorix.utils.phone.PhoneUtils
import com.solnorix.utils.text.StringUtils

/**
 * 打开客服机器人：配置为链接时打开页面，否则按电话号码处理
 */
fun openServiceRobot(context: Context?) {
    val serviceRobotTelOrUrl = EtcHelper.getConfigValue("etc_service_robot", "95006")
    if (StringUtils.isNotEmpty(serviceRobotTelOrUrl)) {
        // context must be non-null whenever the value is non-empty. A value starting with https
        // also matches the http branch.
        if (serviceRobotTelOrUrl!!.startsWith("wlqq")
                || serviceRobotTelOrUrl.startsWith("ymm")) {
            EtcHelper.openUrl(context!!, serviceRobotTelOrUrl)
        } else if (serviceRobotTelOrUrl.startsWith("http")) {
            EtcHelper.openUrl(context!!, serviceRobotTelOrUrl)
        } else {
            PhoneUtils.dial(context!!, serviceRobotTelOrUrl)
        }
    }
}
