package com.solnorix.etc.ktx

import android.app.Activity
import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.solnorix.utils.AppContextHolder

/**
 * Global ViewModelProvider.
 *
 * @return ViewModelProvider backed by the singleton store.
 */
@Suppress("DEPRECATION")
private fun getGlobalViewModelProvider(): ViewModelProvider {
    // The cast throws ClassCastException if the held context is not an Application;
    // AndroidViewModelFactory needs the Application to build AndroidViewModel subclasses.
    val viewModelProvider: ViewModelProvider =
        ViewModelProvider(
            SingletonViewModelStore.instance,
            ViewModelProvider.AndroidViewModelFactory.getInstance(AppContextHolder.getContext() as Application)
        )
    return viewModelProvider
}

/**
 * Local ViewModelProvider.
 *
 * @param activity The activity which will hold the ViewModel.
 * @return ViewModelProvider backed by the activity's store, or the singleton store.
 */
@Suppress("DEPRECATION")
private fun getViewModelProvider(activity: Activity): ViewModelProvider {
    // An activity that is not a ViewModelStoreOwner falls back to the singleton store, so its
    // ViewModels outlive it and are shared with global callers.
    val store = if (activity is ViewModelStoreOwner) {
        activity.viewModelStore
    } else {
        SingletonViewModelStore.instance
    }
    val viewModelProvider: ViewModelProvider =
        ViewModelProvider(
            store,
            ViewModelProvider.AndroidViewModelFactory.getInstance(AppContextHolder.getContext() as Application)
        )
    return viewModelProvider
}

/**
 * Get ViewModel instance.
 *
 * @param modelClass The ViewModel Class
 * @param activity If this parameter is null, create global ViewModel, or it will create local ViewModel.
 * @return ViewModel instance.
 */
@JvmOverloads
fun <T : ViewModel> getViewModel(modelClass: Class<T>, activity: Activity? = null): T {
    // A null activity uses the singleton store, so one modelClass yields the same instance for
    // every caller.
    return if (activity != null) {
        getViewModelProvider(activity).get(modelClass)
    } else {
        getGlobalViewModelProvider().get(modelClass)
    }
}
