/*
 * Loads debit-card order lists for the home screen and publishes them through LiveData. Two of the
 * methods each fetch up to 100 orders of one fixed status code. Both skip the request when no
 * session exists, and both first post an empty list if cleanBeforeLoad is true. The third method
 * sends an open-records request and a cancel-records request one after another without waiting. It
 * merges both into the shared tempOrderList, where each success callback keeps only existing
 * entries of one card type and adds its own result.
 */
package com.solnorix.etc.module.home.viewmodel

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solnorix.etc.http.task.RequestParams
import com.solnorix.etc.module.cancelcard.bean.CardTypeProvider
import com.solnorix.etc.module.cancelcard.bean.DepositCancelItem
import com.solnorix.etc.module.cancelcard.task.QueryCancelListTask
import com.solnorix.etc.module.home.task.DebitCardOrderListTask
import com.solnorix.etc.module.opencard.bean.DebitCardOrder
import com.solnorix.etc.plugins.EtcPublicFun

class OrderListViewModel : ViewModel() {
    /**
     * Filled by updateConfirmOrderList with orders of status "5".
     */
    val confirmOrderList: MutableLiveData<List<DebitCardOrder>> by lazy { MutableLiveData() }
    /**
     * Filled by updateActiveOrderList with orders of status "6".
     */
    val activeOrderList: MutableLiveData<List<DebitCardOrder>> by lazy { MutableLiveData() }
    /**
     * Holds the merged open and cancel records built in tempOrderList.
     */
    val allOrderList: MutableLiveData<List<CardTypeProvider>> by lazy { MutableLiveData() }

    /**
     * Accumulator read and replaced by both callbacks of updateActiveAllList; it keeps earlier
     * results between calls unless cleanBeforeLoad resets it.
     */
    private var tempOrderList: List<CardTypeProvider> = emptyList()

    /**
     * JvmOverloads gives Java callers an overload without cleanBeforeLoad, which then defaults to
     * true.
     */
    @JvmOverloads
    fun updateConfirmOrderList(activity: Activity, cleanBeforeLoad: Boolean = true) {
        if (cleanBeforeLoad) {
            // Clearing happens before the session check, so without a session observers are left
            // with an empty list.
            confirmOrderList.postValue(emptyList())
        }
        if (!EtcPublicFun.getInstance().hasSession()) return

        val params = mutableMapOf<String, Any?>(
                "pageSize" to 100,
                "orderStatuss" to "5"
        )

        object : DebitCardOrderListTask(activity) {
            override fun onSucceed(result: List<DebitCardOrder>?) {
                super.onSucceed(result)
                // A null result posts nothing, so the value posted before the request stays
                // visible.
                result?.let { r ->
                    confirmOrderList.postValue(r)
                }
            }
        }.execute(RequestParams(params))
    }

    @JvmOverloads
    fun updateActiveOrderList(activity: Activity, cleanBeforeLoad: Boolean = true) {
        if (cleanBeforeLoad) {
            activeOrderList.postValue(emptyList())
        }
        if (!EtcPublicFun.getInstance().hasSession()) return

        val params = mutableMapOf<String, Any?>(
                "pageSize" to 100,
                "orderStatuss" to "6"
        )

        // Same flow as the confirm list, differing only in the status code sent.
        object : DebitCardOrderListTask(activity) {
            override fun onSucceed(result: List<DebitCardOrder>?) {
                super.onSucceed(result)
                result?.let { r ->
                    activeOrderList.postValue(r)
                }
            }
        }.execute(RequestParams(params))
    }

    /**
     * 先发送开通记录的请求，返回为空时当作空列表，
     * 然后发送解押记录的请求，两者结果合并后更新 allOrderList
     */
    fun updateActiveAllList(activity: Activity, cleanBeforeLoad: Boolean = true) {
        if (cleanBeforeLoad) {
            // The accumulator is reset together with the posted value, so the two callbacks below
            // merge into an empty list.
            tempOrderList = emptyList()
            allOrderList.postValue(tempOrderList)
        }
        var params = mutableMapOf<String, Any?>(
                "pageSize" to 100
        )

        object : DebitCardOrderListTask(activity) {
            override fun onSucceed(result: List<DebitCardOrder>?) {
                super.onSucceed(result)
                // Example: tempOrderList holds 2 entries of card type 0 and 3 of another type, and
                // result has 4 orders, giving 4 + 2 = 6 entries with the new orders first.
                tempOrderList = (result ?: emptyList()) + tempOrderList.filter {
                    it.getCardType() == 0
                }
                allOrderList.postValue(tempOrderList)
            }

            override fun onError() {
                super.onError()
                // Reposting the current accumulator on failure still delivers a value to
                // observers.
                allOrderList.postValue(tempOrderList)
            }
        }.execute(RequestParams(params))

        // A new map is assigned to params; the first request was already built from the earlier
        // map.
        params = hashMapOf("pageSize" to 100, "preId" to 0)
        object : QueryCancelListTask(activity) {
            override fun onSucceed(result: List<DepositCancelItem>?) {
                super.onSucceed(result)
                // Cancel records are appended after the kept type-1 entries, so their order in the
                // list depends on this callback.
                tempOrderList = tempOrderList.filter {
                    it.getCardType() == 1
                } + (result ?: emptyList())
                allOrderList.postValue(tempOrderList)
            }

            override fun onError() {
                super.onError()
                allOrderList.postValue(tempOrderList)
            }

            // Only this cancel-records task overrides the dialog flag; the open-records task keeps
            // its default.
            override fun isShowProgressDialog(): Boolean {
                return false
            }
        }.execute(RequestParams(params))
    }

}
