/*
 * After the base class's onCreate, it sets the global context, runs the shared initialize step and
 * then registers routes, in that order.
 */
package com.solnorix.etc.module.pluginsetup

import com.solnorix.etc.router.EtcRouter2
import com.solnorix.phantom.library.proxy.PluginInterceptApplication
import com.solnorix.utils.AppContext

/**
 * 插件的 Application：宿主加载插件时创建（宿主可继承它，在插件启动前准备自己的服务）。设置插件的全局 Context，
 * 完成统一初始化，并把路由注册到宿主。
 */
open class EtcApplication : PluginInterceptApplication() {

    override fun onCreate() {
        super.onCreate()
        AppContext.init(this)
        initialize()
        EtcRouter2.bindRouter()
    }
}
