/*
 * Gives Gson the generic type for parsing responses into HcbAuthBean.
 */
package com.solnorix.etcdevice.brand.jingyi.auth

import com.google.gson.reflect.TypeToken
import com.solnorix.etcdevice.brand.jingyi.bean.HcbAuthBean

class HcbAuthTypeToken : TypeToken<HcbAuthBean>()
