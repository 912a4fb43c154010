@file:JvmName("ActivityUtils")

package com.solnorix.etccommon.util

import android.app.Activity

/**
 * 各种常用判断的通用方法归集
 */

/**
activity为空或正在结束时返回true，此时不应再显示弹窗
 */
fun isActivityFinished(activity: Activity?) = activity?.isFinishing ?: true
