/*
 * Sends two requests about a debit card order and reports each outcome as Boolean LiveData.
 * confirmReceive writes to the shared confirmReceiveResult field, while cancelCard returns a new
 * LiveData on each call. cancelCard reads cardBalance, so that field must be set before the call
 * for a balance to be sent.
 */
package com.solnorix.etc.module.common.viewmodel

import android.app.Activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.solnorix.etc.http.task.RequestParams
import com.solnorix.etc.module.cancelcard.task.ConfirmReceiveTask
import com.solnorix.etc.module.cancelcard.task.CancelCardSelfTask
import com.solnorix.etc.module.opencard.bean.DebitCardOrder
import com.solnorix.etc.utils.EtcHelper

class DebitOrderViewModel : ViewModel() {

   val debitCardOrder by lazy { MutableLiveData<DebitCardOrder>() }

   val cardBalance by lazy { MutableLiveData<Int>() }

   val confirmReceiveResult by lazy { MutableLiveData<Boolean>() }

   fun confirmReceive(activity: Activity, orderId: String) {
      object : ConfirmReceiveTask(activity) {
         override fun onSucceed(aVoid: Void?) {
            super.onSucceed(aVoid)
            // postValue lets the result be delivered even when the callback runs off the main
            // thread.
            confirmReceiveResult.postValue(true)
         }

         override fun onError() {
            super.onError()
            confirmReceiveResult.postValue(false)
         }
      }.execute(RequestParams(mutableMapOf<String, Any>("orderId" to orderId)))
   }

   fun cancelCard(activity: Activity, orderId: String): LiveData<Boolean> {
      val params = mutableMapOf<String, Any>("orderId" to orderId)
      // The balance is added only when it is set and above zero, so a null or 0 balance leaves the
      // request without a balance key.
      cardBalance.value?.let {
         if (it > 0) {
            params["balance"] = EtcHelper.fenToYuanDouble(it)
         }
      }

      val liveData = MutableLiveData<Boolean>()

      object : CancelCardSelfTask(activity) {

         override fun onError() {
            super.onError()
            liveData.postValue(false)
         }

         override fun onSucceed(aBoolean: Boolean?) {
            super.onSucceed(aBoolean)
            // A null success payload is reported as false.
            liveData.postValue(aBoolean ?: false)
         }

      }.execute(RequestParams(params))

      return liveData
   }

}
