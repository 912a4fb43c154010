/*
 * Keeps OCR results for one screen. Callers set the three nullable beans directly, and views
 * observe the lazily built LiveData string fields that callers post to.
 */
package com.solnorix.etc.module.cancelcard.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.solnorix.etc.module.onlineopen.bean.OnlineOcrBean

class ImageOcrViewModel : ViewModel() {

    var icInfoResVoBeanFront: OnlineOcrBean.IcInfoResVoBean? = null

    var icInfoResVoBeanBack: OnlineOcrBean.IcInfoResVoBean? = null

    var vehicleVoBeanFont: OnlineOcrBean.VehicleInfoVoBean? = null

    /**
     * Lazy creation still gives one instance per field, shared by every observer and writer.
     */
    val name by lazy { MutableLiveData<String>() }

    val gender by lazy { MutableLiveData<String>() }

    val race by lazy { MutableLiveData<String>() }

    val address by lazy { MutableLiveData<String>() }

    val idNo by lazy { MutableLiveData<String>() }
    
    val validDate by lazy { MutableLiveData<String>() }

    val vanNo by lazy { MutableLiveData<String>() }
}
