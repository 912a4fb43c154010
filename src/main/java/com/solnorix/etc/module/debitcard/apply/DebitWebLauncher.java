/*
 * Opens debit-card web pages in the current page. openReturnMoneyPage first sends an ApiRequest
 * whose key is "etc.debit.return.money", with a progress dialog showing. A successful string
 * result passes through the task's own success handling and then to the caller's callback. The
 * callback opens the returned URL, or opens the bank-card page when the answer is empty or "NULL".
 * The other public methods open fixed pages at once, with no request, and no state is kept between
 * calls.
 */
package com.solnorix.etc.module.debitcard.apply;

import android.app.Activity;

import androidx.collection.ArrayMap;

import com.solnorix.etc.http.TaskCallback;
import com.solnorix.etc.http.task.ApiRequest;
import com.solnorix.etc.http.task.HttpCallbackTask;
import com.solnorix.etc.module.debitcard.PrepaidCardHelper;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.utils.text.StringUtils;

import java.util.Map;

/**
 * Opens debit-card web pages through EtcRouter2. Each fixed page is given as three environment
 * variants, and PrepaidCardHelper.selectUrlByServerEnv picks one.
 */
public class DebitWebLauncher {


    /**
     * Only a successful response leads to navigation. If the request fails, no page is opened.
     */
    public static void openReturnMoneyPage(Activity activity) {
        startTask(activity, "etc.debit.return.money", new TaskCallback() {
            @Override
            public void onSucceed(Object result) {
                handleResult((String) result);
            }

            public void handleResult(String target) {
                // Both an empty answer and the text "NULL" in any letter case, such as "null",
                // fall back to the bank-card page.
                if (StringUtils.isEmpty(target)) {
                    openBankCardPage();
                } else if ("NULL".equalsIgnoreCase(target)) {
                    openBankCardPage();
                } else {
                    EtcRouter2.openUrlInCurrent(target);
                }
            }
        });
    }

    /**
     * Builds a parameter map with a single "key" entry, starts the request at once and returns the
     * running task. openReturnMoneyPage ignores that returned task.
     */
    private static HttpCallbackTask startTask(Activity activity, String key, final TaskCallback<String> callback) {
        Map<String, Object> pageParams = new ArrayMap<>();
        pageParams.put("key", key);
        HttpCallbackTask httpCallbackTask = new HttpCallbackTask(activity) {

            @Override
            protected void onSucceed(Object result) {
                // The server result is cast to String before it is handed on.
                dispatchResult((String) result);
            }

            protected void dispatchResult(String url) {
                // The base class's success handling runs first, and only then the caller's
                // callback, so the callback sees whatever state that handling leaves.
                super.onSucceed(url);
                // A null callback is allowed, and the task still completes.
                if (callback != null) {
                    callback.onSucceed(url);
                }
            }

            @Override
            protected void onError() {
                // Errors go only to the base class. The callback has no error path, so it is never
                // invoked on failure.
                super.onError();
            }

            @Override
            protected boolean isShowProgressDialog() {
                return true;
            }
        };
        httpCallbackTask.execute(new ApiRequest(pageParams));
        return httpCallbackTask;
    }

    /**
     * Passes the three environment variants in the same order as the other pages.
     */
    private static void openBankCardPage() {
        EtcRouter2.openUrlInCurrent(PrepaidCardHelper.selectUrlByServerEnv(
                "https://s.logistics.example/etcPrActivity2x/dist/#/bankCard", "https://devstatic.logistics.example/etcPrActivity2x/#/bankCard",
                "https://qastatic.logistics.example/etcPrActivity2x/#/bankCard"));
    }

    public static void openOrderListPage() {
        EtcRouter2.openUrlInCurrent(PrepaidCardHelper.selectUrlByServerEnv(
                "https://s.logistics.example/etcPrCreditCard/dist/#/orderLists",
                "https://devstatic.logistics.example/etcPrCreditCard/#/orderLists",
                "https://qastatic.logistics.example/etcPrCreditCard/#/orderLists"));
    }

    /**
     * Same order list as openOrderListPage, but with a tabIndex query parameter placed before the
     * hash route.
     */
    public static void openSolvingOrderListPage() {
        EtcRouter2.openUrlInCurrent(PrepaidCardHelper.selectUrlByServerEnv(
                "https://s.logistics.example/etcPrCreditCard/dist/?tabIndex=solving#/orderLists",
                "https://devstatic.logistics.example/etcPrCreditCard/?tabIndex=solving#/orderLists",
                "https://qastatic.logistics.example/etcPrCreditCard/?tabIndex=solving#/orderLists"));
    }
}
