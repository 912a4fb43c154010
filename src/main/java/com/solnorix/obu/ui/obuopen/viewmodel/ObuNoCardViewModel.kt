/*
 * Holds observable state for the no-card flow: a titled check type plus plate color and plate
 * number, each as MutableLiveData.
 */
package com.solnorix.obu.ui.obuopen.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solnorix.etccommon.helper.TitledItem
import com.solnorix.obu.ui.obuopen.bean.Color

class ObuNoCardViewModel : ViewModel(){

    val checkType = MutableLiveData<TitledItem<String>>()

    /** 车牌颜色 */
    var plateColor = MutableLiveData<Color>()

    /** 车牌号码*/
    var plateNumber = MutableLiveData<String>()

}
