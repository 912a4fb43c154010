/*
 * Holds two LiveData streams for bill payment. One carries repay order details fetched by
 * requestOrderNo, and the other carries a payment result pushed through callResultNotify.
 */
package com.solnorix.etc.module.debitcard.bill

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solnorix.etc.http.task.RequestParams
import com.solnorix.etc.module.debitcard.bean.RepayOrderInfo
import com.solnorix.etc.module.debitcard.request.RequestOrderNoTask

class BillItemListViewModel : ViewModel() {

    /**
     * Created on first access. Values are posted, so observers get them on the main thread even
     * when they are set from a task callback.
     */
    val replayOrder by lazy { MutableLiveData<RepayOrderInfo>() }

    val payBillResult by lazy { MutableLiveData<Boolean>() }

    fun callResultNotify(result: Boolean) {
        payBillResult.postValue(result)
    }

    @JvmOverloads
    fun requestOrderNo(activity: Activity, map: Map<String, Any>, needClear: Boolean = true) {
        // Sends the map as request parameters. A null result is dropped, so observers only ever
        // see successful orders.
        object : RequestOrderNoTask(activity) {
            override fun onSucceed(repayOrderInfo: RepayOrderInfo?) {
                super.onSucceed(repayOrderInfo)
                repayOrderInfo?.let {
                    replayOrder.postValue(it)
                }
            }

            override fun onError() {
                super.onError()
            }

        }.execute(RequestParams(map))
    }
}
