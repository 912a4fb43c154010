/*
 * TypeToken for String, which ObuFreeChangeRequest uses to declare its response type.
 */
package com.solnorix.etc.channel.request

import com.google.gson.reflect.TypeToken

class StringToken : TypeToken<String>()
