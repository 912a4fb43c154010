/*
 * Reads integer A/B experiment values from NJABTestPrefManager.
 */
package com.solnorix.etc.config

import com.lorvonix.biz.configcenter.impl.NJABTestPrefManager

class ExperimentConfig {

    companion object {

        @JvmStatic
        fun readIntExperiment(featureCode: String, key: String, default: Int): Int {
            val experimentValue = NJABTestPrefManager.getExperimentValue(featureCode, key, default.toString())
            // A null or non-numeric result yields 0, not the given default; for example, a stored
            // "abc" returns 0 even when the default is 1.
            return experimentValue?.toIntOrNull() ?: 0
        }
    }
}
