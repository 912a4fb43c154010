/*
 * Opens a service-robot entry read from the "etc_service_robot" config key: values with the listed
 * URL prefixes go through openUrl, anything else through SchemeLauncher.
 */
package com.solnorix.etccommon.helper

import android.content.Context
import com.solnorix.etcunite.common.getConfigValue
import com.solnorix.etcunite.common.openUrl
import com.solnorix.utils.scheme.SchemeLauncher
import com.solnorix.utils.text.StringUtils

fun callServiceRobot(context: Context?) {
    val configValue = getConfigValue("etc_service_robot", "00000")
    if (StringUtils.isNotEmpty(configValue)) {
        // context must be non-null whenever the config value is non-empty, since each branch
        // asserts it.
        if (configValue!!.startsWith("wlqq") || configValue.startsWith("ymm")) {
            openUrl(context!!, configValue)
        } else if (configValue.startsWith("http")) {
            openUrl(context!!, configValue)
        } else {
            SchemeLauncher.launch(context!!, configValue)
        }
    }
}
