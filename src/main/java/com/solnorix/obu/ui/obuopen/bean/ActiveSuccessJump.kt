/*
 * Holds an optional scheme URL and icon URL, both defaulting to null.
 */
package com.solnorix.obu.ui.obuopen.bean

data class ActiveSuccessJump(
    var schemeUrl: String? = null,
    var iconUrl: String? = null
)
