/*
 * Holds a debit flow's order id, plate color, plate number and amount as LiveData. Screens that
 * share this ViewModel can observe these values and update them.
 */
package com.solnorix.etc.module.debitcard.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solnorix.etc.module.debitcard.utiltool.EnBillPlateColorEnum

class DebitStatusModel : ViewModel() {

    /**
     * Each LiveData is created on first access and starts with no value.
     */
    val orderId: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    val vanColor: MutableLiveData<EnBillPlateColorEnum> by lazy {
        MutableLiveData<EnBillPlateColorEnum>()
    }

    val vanNumber: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    val amout: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }
}
