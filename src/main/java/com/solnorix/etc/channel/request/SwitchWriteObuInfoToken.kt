/*
 * TypeToken that supplies SwitchWriteObuInfo as the response type of WriteObuInfoRequest.
 */
package com.solnorix.etc.channel.request

import com.google.gson.reflect.TypeToken
import com.solnorix.etc.channel.bean.SwitchWriteObuInfo

class SwitchWriteObuInfoToken : TypeToken<SwitchWriteObuInfo>()
