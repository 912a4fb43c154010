/*
 * Fragment base that reports to the tracker under module "etc" with a fixed page alias.
 */
package com.solnorix.etccommon.ui

import androidx.fragment.app.Fragment
import com.lorvonix.lib.tracker.service.pub.IPage
import com.lorvonix.lib.tracker.service.tracker.model.TrackerModuleInfo

open class CommonTrackableFragment : Fragment(), IPage {

    override fun getModuleInfo(): TrackerModuleInfo {
        return TrackerModuleInfo("etc")
    }

    override fun getPageAlias(): String? {
        return "etc_obu_fragment_page"
    }


}
