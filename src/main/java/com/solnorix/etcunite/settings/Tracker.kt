package com.solnorix.etcunite.settings

/**
 * Only flush has a default; the three log methods must be implemented.
 */
interface Tracker {
    fun logEvent(eventName: Any?)
    fun logProperty(key: String, value: String)
    fun logError(errorCode: Int, errorMessage: String)

    /**
     * Default implementation does nothing
     */
    fun flush() {
        // Default empty implementation
    }
}
