/*
 * Shares one Handler bound to the main looper for posting work to the UI thread.
 */
package com.solnorix.etcunite.common

import android.os.Handler
import android.os.Looper

object MainHandler {
    var handler: Handler = Handler(Looper.getMainLooper())
        private set
}
