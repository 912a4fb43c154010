/*
 * Base plugin activity that sets its content from getLayoutId during onCreate, then runs initView,
 * initData and initListener in that order. Back presses are offered first to fragments through
 * BackPressHelper, and views can be looked up through a lazy cache keyed by id.
 */
package com.solnorix.etccommon.ui

import android.os.Bundle
import android.view.View
import com.solnorix.phantom.library.proxy.PluginInterceptActivity
import com.lorvonix.lib.tracker.service.pub.IContainer

abstract class BaseCommonActivity : PluginInterceptActivity(),IContainer {

    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
        initData()
        initListener()
    }

    override fun onBackPressed() {
        if (!BackPressHelper.activityHandlesBack(this)) {
            super.onBackPressed()
        }
    }

    /**
     * Each found view is cached by id; a null lookup is stored too but is tried again on the next
     * call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cacheView = viewCache!![id]
        if (cacheView == null) {
            cacheView = findViewById(id)
            viewCache!![id] = cacheView
        }
        return cacheView
    }


    open fun initView() {
    }

    open fun initData() {
    }

    open fun initListener() {
    }


    abstract fun getLayoutId(): Int

    override fun getContentPageName(): String {
        return "etc_obu_default_activity"
    }
}
