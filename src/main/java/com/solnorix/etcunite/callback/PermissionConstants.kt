/*
 * @JvmField makes each array a plain static field, so Java code reads it without a getter.
 */
package com.solnorix.etcunite.callback

import android.Manifest

/**
 * 一起申请的权限组
 */
object PermissionConstants {
    @JvmField
    val sStorageGroup = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @JvmField
    val sLocationGroup = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
}
