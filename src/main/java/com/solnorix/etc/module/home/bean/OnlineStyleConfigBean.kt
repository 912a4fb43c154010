/*
 * Groups seven optional service-entry configs, each null until set.
 */
package com.solnorix.etc.module.home.bean

/**
 * Regular and enterprise entries come as dark/light pairs plus a float variant each, while
 * insurance has a single entry.
 */
data class OnlineStyleConfigBean(var onlineServiceDark: OnlineStyleConfig? = null,
                                 var onlineServiceLight: OnlineStyleConfig? = null,

                                 var onlineEnterPriseServiceDark: OnlineStyleConfig? = null,
                                 var onlineEnterPriseServiceLight: OnlineStyleConfig? = null,

                                 var onlineInsuranceService: OnlineStyleConfig? = null,

                                 var onlineEnterPriseServiceFloat: OnlineStyleConfig? = null,
                                 var onlineServiceFloat: OnlineStyleConfig? = null)
