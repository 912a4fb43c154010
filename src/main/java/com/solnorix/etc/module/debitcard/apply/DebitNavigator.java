/*
 * Routes users to the prepaid card web pages. startReturnMoney asks a ConfigValueTask for the
 * value of a config key, then either opens the returned value as a URL or falls back to the bank
 * card page. The other entry points open fixed pages. Each fixed page passes three candidate
 * addresses to PrepaidCardHelper.selectUrlByServerEnv, which returns the one to open.
 */
package com.solnorix.etc.module.debitcard.apply;

import android.app.Activity;

import androidx.collection.ArrayMap;

import com.solnorix.etc.http.ResponseCallback;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.ConfigValueTask;
import com.solnorix.etc.module.debitcard.PrepaidCardHelper;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.utils.text.StringUtils;

public class DebitNavigator  {

    static void openBankCardPage() {
        openBankCardPageUrl();
    }

    public static void startReturnMoney(Activity activity) {

        // The task's result reaches this callback only after the task's own success handling has
        // run, and it is cast to String.
        executeRequest(activity, "etc.debit.return.money", new ResponseCallback() {
            @Override
            public void onSucceed(Object result) {
                handleReturnResult((String) result);
            }

            public void handleReturnResult(String result){

                // An empty value and the literal text NULL in any letter case both mean nothing is
                // configured, so "null" opens the bank card page; any other text is opened as a
                // URL.
                if (StringUtils.isEmpty(result)){
                    openBankCardPage();
                }else {
                    if ("NULL".equalsIgnoreCase(result)){
                        openBankCardPage();
                    }else {
                        EtcRouter2.openUrlInCurrent(result);
                    }
                }
            }
        });
    }


    /**
     * Builds a request whose only parameter is key, starts it at once with a progress dialog, and
     * returns the running task; callback may be null.
     */
    private static ConfigValueTask executeRequest(Activity activity,String key, ResponseCallback<String> callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("key", key);

        final ConfigValueTask task = new ConfigValueTask<String>(activity) {
            @Override
            protected void onSucceed(String result) {
                handleResult(result);
            }

            protected void handleResult(String result) {
                // Runs the base task's success handling before forwarding the result to callback.
                super.onSucceed(result);
                if (callback != null) {
                    callback.onSucceed(result);
                }
            }

            @Override
            protected void onError() {
                super.onError();
            }

            @Override
            protected boolean isShowProgressDialog() {
                return true;
            }
        };
        task.execute(new RequestParams(params));
        return task;
    }

    private static void openBankCardPageUrl() {

        // Of the three addresses passed here, selectUrlByServerEnv decides which one is opened.
        EtcRouter2.openUrlInCurrent(
                PrepaidCardHelper.selectUrlByServerEnv("https://s.app.example/etcPrActivity2x/dist/#/bankCard",
                        "https://devstatic.app.example/etcPrActivity2x/#/bankCard",
                        "https://qastatic.app.example/etcPrActivity2x/#/bankCard"));
    }

    /**
     * 打开订单页面
     */
    public static void openOrderList() {

        EtcRouter2.openUrlInCurrent(
                PrepaidCardHelper.selectUrlByServerEnv("https://s.app.example/etcPrCreditCard/dist/#/orderLists",
                        "https://devstatic.app.example/etcPrCreditCard/#/orderLists",
                        "https://qastatic.app.example/etcPrCreditCard/#/orderLists"));
    }
}
