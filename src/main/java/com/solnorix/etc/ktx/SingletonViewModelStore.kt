/*
 * Offers one shared ViewModelStore: the private constructor blocks other instances, and the
 * companion's instance returns the single one held by InstanceHolder.
 */
package com.solnorix.etc.ktx

import androidx.lifecycle.ViewModelStore

class SingletonViewModelStore private constructor() : ViewModelStore() {
    companion object{
        val instance = InstanceHolder.getInstance
    }
    private object InstanceHolder{
        private val instance = SingletonViewModelStore()
        internal val getInstance : SingletonViewModelStore
            get() = instance
    }
}
