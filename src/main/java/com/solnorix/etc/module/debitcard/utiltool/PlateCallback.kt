/*
 * Callback interface that hands a plate string back through onResult.
 */
package com.solnorix.etc.module.debitcard.utiltool

interface PlateCallback {
    fun onResult(plate: String)
}
