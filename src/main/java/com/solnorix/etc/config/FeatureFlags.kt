/*
 * Exposes feature switches derived from experiment values.
 */
package com.solnorix.etc.config

object FeatureFlags {

    class ActiveGuideFlag {

        companion object {

            fun isActiveGuideEnabled(): Boolean {
                // A null or unparsable experiment value reads as 0 through readIntExperiment, so
                // it disables the guide despite the default of 1.
                val status = ExperimentConfig.readIntExperiment("etc_3201_active_guide", "value", 1)

                // If status is 1, then return true
                return status == 1
            }
        }
    }
}
