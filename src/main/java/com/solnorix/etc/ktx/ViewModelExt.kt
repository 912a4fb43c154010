/*
 * Resolves ViewModels through the AndroidViewModelFactory of the application taken from
 * AppContext. Each model is kept in the activity's own ViewModelStore when the activity has one,
 * and otherwise in SingletonViewModelStore.instance, which all such callers share.
 */
package com.solnorix.etc.ktx

import android.app.Activity
import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.solnorix.utils.AppContext

/**
 * 全局的viewModel生成provider
 */
private fun getGlobalViewModelProvider(): ViewModelProvider {
    // Requires AppContext.getContext() to be the Application instance, or the cast throws.
    return ViewModelProvider(SingletonViewModelStore.instance, ViewModelProvider.AndroidViewModelFactory.getInstance(AppContext.getContext() as Application))
}

/**
 * 非全局的viewModel生成provider
 * @param activity Activity
 * @return ViewModelProvider
 */
private fun getViewModelProvider(activity: Activity): ViewModelProvider {
    return ViewModelProvider(
        if (activity is ViewModelStoreOwner) activity.viewModelStore else SingletonViewModelStore.instance,
        ViewModelProvider.AndroidViewModelFactory.getInstance(AppContext.getContext() as Application)
    )
}

/**
 * 获取viewModel
 * @param modelClass Class<T>
 * @param activity Activity
 * @return T
 */
@Deprecated("不使用全局ViewModelStore")
@JvmOverloads
fun <T : ViewModel> getViewModel(modelClass: Class<T>, activity: Activity? = null): T {
    // With no activity, the shared store is used, so the same class returns the same instance on
    // every call.
    if (activity != null) {
        return getViewModelProvider(activity).get(modelClass)
    }
    return getGlobalViewModelProvider().get(modelClass)
}
