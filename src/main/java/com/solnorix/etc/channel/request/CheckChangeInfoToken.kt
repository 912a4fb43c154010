/*
 * TypeToken subclass whose type property gives CheckChangeObuStatusRequest its CheckChangeInfo
 * response type.
 */
package com.solnorix.etc.channel.request

import com.google.gson.reflect.TypeToken
import com.solnorix.etc.channel.bean.CheckChangeInfo

class CheckChangeInfoToken : TypeToken<CheckChangeInfo>()
