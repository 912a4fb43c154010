/*
 * Lets the user pick a bank from a list and returns it to the caller as the bank extra with
 * RESULT_OK. When the caller passes cancel_bank, the list comes from a local string array, and
 * is_long_cancel chooses which one. Otherwise it comes from ListSupportBankCardsTask, and an empty
 * result or an error falls back to the bundled bank array. The result is preset to
 * RESULT_CANCELED, so leaving by the back key reports a cancel.
 */
package com.solnorix.etc.module.debitcard.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.debitcard.request.ListSupportBankCardsTask;
import com.solnorix.phantom.plugin.etc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 银行卡选择页面
 *
 */
public class EtcBankSelectActivity extends BaseActivity {
    public static final String TAG = EtcBankSelectActivity.class.getSimpleName();

    private BankAdapter bankAdapter;

    ListView bankListView;

    /**
     * Both flags are set from the starting Intent in analyseTransData and read by setupView, so
     * they only take effect if analyseTransData has run first.
     */
    private boolean cancelBank = false;
    private boolean longCancel = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void analyseTransData(Intent data) {
        if (data != null) {
            cancelBank = data.getBooleanExtra("cancel_bank", false);
            longCancel = data.getBooleanExtra("is_long_cancel", false);
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_select_bank;
    }

    @Override
    protected void setupView() {
        super.setupView();
        // Preset so that every exit other than a row tap, including onBackPressed, returns
        // RESULT_CANCELED with no data.
        setResult(RESULT_CANCELED);
        bankListView = (ListView) findViewById(R.id.lv_bank);

        List<String> bankList = new ArrayList<>();
        // The adapter starts empty and is filled later by replaceItems, which writes into this
        // same list.
        bankAdapter = new BankAdapter(this, bankList);
        bankListView.setAdapter(bankAdapter);

        if (cancelBank) {
            final List<String> cancelBankList = new ArrayList<>();
            Collections.addAll(cancelBankList, getResources().getStringArray(
                    longCancel ? R.array.long_tong_bank : R.array.cancel_bank));
            if (bankAdapter != null) {
                bankAdapter.replaceItems(cancelBankList);
                bankAdapter.notifyDataSetChanged();
            }
        } else {
            loadBankList();
        }
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.bank_select;
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (bankAdapter != null) {
                    // getItem yields the bank name, or an empty string when the adapter has no
                    // list.
                    final String bank = (String) bankAdapter.getItem(position);
                    if (bank != null) {
                        finishWithBank(bank);
                    }
                }
            }
        });
    }

    private void finishWithBank(String bank) {
        if (bank != null){
            Intent intent = new Intent();
            intent.putExtra("bank", bank);
            setResult(RESULT_OK, intent);
            finish();
        }
    }



    private void cancel() {
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    public String getPageAlias() {
        return "EtcBankSelectActivity";
    }

    private void loadBankList() {
        HashMap<String, Object> params = new HashMap<>();
        // Reads the static channel kept in EnBillModel, so whichever screen set it earlier decides
        // which banks the server returns.
        params.put("creditChannel",EnBillModel.creditChannel);
        new ListSupportBankCardsTask(this) {

            @Override
            protected void onSucceed(List<String> result) {
                applyBankList(result);
            }

            protected void applyBankList(List<String> bankList) {
                super.onSucceed(bankList);
                List<String> tempList = new ArrayList<>();
                // A null or empty server list is treated like a failure and replaced with the
                // bundled bank array.
                if (bankList != null && bankList.size() > 0) {
                    tempList.addAll(bankList);
                } else {
                    Collections.addAll(tempList, EtcBankSelectActivity.this.getResources().getStringArray(R.array.bank));
                }
                if (bankAdapter != null) {
                    bankAdapter.replaceItems(tempList);
                    bankAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onError() {
                super.onError();
                // On a failed request the same bundled array is shown, so the list is filled
                // either way.
                List<String> bankList = new ArrayList<>();
                Collections.addAll(bankList, EtcBankSelectActivity.this.getResources().getStringArray(R.array.bank));
                if (bankAdapter != null) {
                    bankAdapter.replaceItems(bankList);
                    bankAdapter.notifyDataSetChanged();
                }
            }
        }.execute(new RequestParams(params));
    }
}
