/*
 * TypeToken that supplies UpdateSuccess as the response type of UpdateLocalInfoRequest.
 */
package com.solnorix.etc.channel.request

import com.google.gson.reflect.TypeToken
import com.solnorix.etc.channel.bean.UpdateSuccess

class UpdateSuccessToken : TypeToken<UpdateSuccess>()
