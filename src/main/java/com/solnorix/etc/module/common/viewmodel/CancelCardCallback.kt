/*
 * Turns the outcome of an HTTP task into a Boolean on the given LiveData, so observers see true
 * only when the request succeeds with true.
 */
package com.solnorix.etc.module.common.viewmodel

import android.app.Activity

import androidx.lifecycle.MutableLiveData

import com.solnorix.etc.http.task.HttpTask

class CancelCardCallback(private val data: MutableLiveData<Boolean>, private val activity: Activity, activity1: Activity) : HttpTask<Boolean?>(activity1) {
    override fun onError() {
        super.onError()
        this.data.postValue(false)
    }

    override fun onSucceed(`object`: Boolean?) {
        super.onSucceed(`object`)
        // A null result counts as false, and postValue lets this run off the main thread.
        data.postValue(`object` ?: false)
    }
}
