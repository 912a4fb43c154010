/*
 * Declares a one-method callback that receives a single String result.
 */
package com.solnorix.etc.module.debitcard.utiltool

interface StringCallback {
    fun onResult(result: String)
}
