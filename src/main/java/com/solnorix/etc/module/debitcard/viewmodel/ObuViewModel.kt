package com.solnorix.etc.module.debitcard.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * 获取obu绑定等信息
 */

class ObuViewModel : ViewModel() {

    /**
     * Holds the OBU type and activation step as LiveData, each created on first access, for
     * screens sharing this ViewModel.
     */
    val obuType: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    /**
     * 激活流程的步骤
     */
    val activeStep: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }

}
