/*
 * Base fragment that inflates generateLayoutId and, once the view exists, creates a page tracker
 * and calls parseBundle, initViewModel, setupView and registerListeners in that order. The tracker
 * logs a page view on resume and a view duration on pause. The fragment holds at most one loading
 * dialog, driven by the show, update and dismiss calls, and declines back presses by default.
 */
package com.solnorix.etccommon.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solnorix.utils.display.DensityUtils
import com.lorvonix.lib.tracker.service.MBPageTracker

abstract class BaseCommonFragment : CommonTrackableFragment(), BackPressHandler {

    private var mTracker: MBPageTracker? = null

    private var mHcbLoadingDialog: HcbLoadingDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(generateLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A failed create leaves mTracker null, and the null checks in onResume and onPause then
        // skip tracking.
        try {
            mTracker = MBPageTracker.create(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        parseBundle()
        initViewModel()
        setupView(view)
        registerListeners()
    }


    open fun initViewModel() {

    }

    /**
     *解析bundle参数
     */
    open fun parseBundle() {

    }

    abstract fun generateLayoutId(): Int

    open fun setupView(view: View) {

    }

    open fun registerListeners() {
    }

    fun dismissProgressDig() {
        try {
            if (mHcbLoadingDialog != null) {
                mHcbLoadingDialog!!.dismissAllowingStateLoss()
                mHcbLoadingDialog = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showProgressDig(title: String) {
        // Any dialog already held is closed first, so mHcbLoadingDialog only ever refers to the
        // newest one.
        var dialog = mHcbLoadingDialog
        if (dialog != null) {
            dialog.dismiss()
            dialog = null
        }
        dialog = HcbLoadingDialog()
        // Requires an attached activity, since activity!! throws when the fragment is detached;
        // 210 by 90 dp is converted to pixels for the current density.
        val width = DensityUtils.dpToPx(activity!!, 210f)
        val hight = DensityUtils.dpToPx(activity!!, 90f)
        dialog!!.setSize(width, hight)
        dialog!!.setText(title)
        // Not cancelable, so it stays until dismissProgressDig is called.
        dialog!!.isCancelable = false
        dialog!!.show(activity!!)
        mHcbLoadingDialog = dialog
    }

    fun updateProgressDialog(title: String) {
        // Does nothing when no dialog is held.
        val dialog = mHcbLoadingDialog
        if (dialog != null) {
            dialog.setText(title)
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            Log.e("ObuCommonFragment", "onResume  " + javaClass.name)
            if (mTracker != null) {
                mTracker!!.pv(true)?.track()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            Log.e("ObuCommonFragment", "onPause  " + javaClass.name)
            if (mTracker != null) {
                mTracker!!.pvDuration(true)?.track()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        try {
            Log.e("ObuCommonFragment", "onHiddenChanged  hidden=" + hidden + "  " + javaClass.name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returning false lets BackPressHelper move on to the next fragment and, if none handles it,
     * to the activity's default back handling.
     */
    override fun onBackPressed(): Boolean {
        return false
    }
}
