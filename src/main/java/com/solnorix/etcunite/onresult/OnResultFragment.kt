/*
 * Headless fragment that launches activities for a result and passes each result to the
 * ResultHandler stored under its request code.
 */
package com.solnorix.etcunite.onresult

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

class OnResultFragment : Fragment() {
    /**
     * Reusing a request code before its result arrives replaces the earlier handler.
     */
    private val handlerMap = mutableMapOf<Int, ResultHandler>()

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept across configuration changes so pending handlers survive activity recreation.
        retainInstance = true
    }

    fun startWithIntent(intent: Intent, requestCode: Int, resultHandler: ResultHandler) {
        handlerMap[requestCode] = resultHandler
        startActivityForResult(intent, requestCode)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Removing the handler makes it fire at most once, and results for unknown codes are
        // dropped.
        val handler = handlerMap.remove(requestCode) ?: return
        if (resultCode == Activity.RESULT_OK && data != null) {
            handler.onResult(true, requestCode, data)
        } else {
            // Failures, including RESULT_OK without data, get an empty Intent rather than null.
            handler.onResult(false, requestCode, Intent())
        }
    }
}
