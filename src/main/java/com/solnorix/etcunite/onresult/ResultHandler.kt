/*
 * Result callback; OnResultFragment passes an empty Intent on failure, never null.
 */
package com.solnorix.etcunite.onresult

import android.content.Intent

fun interface ResultHandler {
    fun onResult(success: Boolean, requestCode: Int, data: Intent)
}
