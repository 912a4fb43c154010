package com.solnorix.etc.module.pluginsetup

import com.solnorix.etc.router.EtcRouter2
import com.solnorix.phantom.library.proxy.PluginInterceptApplication
import com.solnorix.utils.AppContext

/**
 * 插件的 Application：宿主加载插件时创建。设置插件的全局 Context，完成统一初始化，并把路由注册到宿主。
 */
class EtcApplication : PluginInterceptApplication() {

    override fun onCreate() {
        super.onCreate()
        AppContext.init(this)
        initialize()
        EtcRouter2.bindRouter()
    }
}
