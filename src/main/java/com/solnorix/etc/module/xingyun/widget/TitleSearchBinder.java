/*
 * Connects a title input to a list of company-name suggestions and fills the tax number, address
 * and phone fields. Typing two or more characters sends a keyword query; its results fill a
 * TitleThinkAdapter and show the suggestion layout. Tapping a suggestion puts the company name in
 * the title field, clears the other three fields and queries that company's details to fill them.
 * A one-element counter shared by both listeners numbers the keyword queries, so only the newest
 * answer may change the list. Taps and short input bump the counter, which discards pending
 * answers. The tag on the title field lets a picked name skip the query its setText would
 * otherwise trigger.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.solnorix.common.wiget.FlatButton;
import com.solnorix.etc.module.xingyun.api.GetCompanyInfoByKeywordTask;
import com.solnorix.etc.module.xingyun.api.QueryCompanyInfoTask;
import com.solnorix.etc.module.xingyun.beans.TitleThinkBean;
import com.solnorix.etc.module.xingyun.beans.TitleThinkDetailInfoExtraBean;
import com.solnorix.etc.module.xingyun.beans.TitleThinkListBean;
import com.solnorix.etc.utils.DialogUtils;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.List;

/**
 * Holds only a static method and is used without instances.
 */
public final class TitleSearchBinder {
    public static void bindTitleSearch(final Activity activity, final View linkLayout, final ListView thinkListView, final EditText inputTitleText, final EditText inputTaxNoText, final EditText inputCompanyAddressText, final EditText inputTelText) {
        // The suggestion layout starts hidden and appears only when a keyword query returns while
        // the text is non-empty.
        linkLayout.setVisibility(View.GONE);

        final TitleThinkAdapter adapter = new TitleThinkAdapter(activity, null);
        thinkListView.setAdapter(adapter);
        // Only the latest keyword query may update the list.
        final int[] queryId = {0};

        inputTitleText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text shorter than two characters sends no query; the else branch hides the list
                // instead.
                if (s.length() > 1) {
                    // a tag marks text set programmatically from a picked suggestion; skip that one query
                    if (inputTitleText.getTag() != null) {
                        inputTitleText.setTag(null);
                        return;
                    }
                    // For example, typing "ab" then "abc" sends queries 1 and 2. If query 1
                    // answers after query 2 was sent, requestId 1 differs from 2 and its result is
                    // dropped.
                    final int requestId = ++queryId[0];
                    GetCompanyInfoByKeywordTask task = new GetCompanyInfoByKeywordTask(activity) {
                        @Override
                        protected void onSucceed(TitleThinkListBean response) {
                            onListLoaded(response);
                        }

                        // The base onSucceed runs first, so the task's own success handling still
                        // happens.
                        protected void onListLoaded(TitleThinkListBean titleThinkListBean) {
                            super.onSucceed(titleThinkListBean);
                            // A null or superseded response leaves the list as it was.
                            if (titleThinkListBean == null || requestId != queryId[0]) {
                                return;
                            }
                            // The field is read again because it may have been cleared while the
                            // query was in flight.
                            String name = inputTitleText.getText().toString();
                            if (TextUtils.isEmpty(name)) {
                                linkLayout.setVisibility(View.GONE);
                            } else {
                                adapter.setItems(titleThinkListBean.data);
                                linkLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    };
                    task.queryCompanyByKeyword(s.toString());
                } else {
                    // Bumping the counter makes any pending answer stale, so a late response
                    // cannot reopen the list after the text became short.
                    queryId[0]++;
                    linkLayout.setVisibility(View.GONE);
                }
            }
        });

        thinkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rapid repeated taps are ignored.
                if (FlatButton.isClickTooQuick()) {
                    return;
                }
                linkLayout.setVisibility(View.GONE);
                // Once a suggestion is picked, stale keyword answers must not reopen the list.
                queryId[0]++;
                List<TitleThinkBean> datas = adapter.getItems();
                if (CollectionUtils.isEmpty(datas)) {
                    return;
                }
                if (position >= 0 && position < datas.size()) {
                    TitleThinkBean item = datas.get(position);
                    if (item == null) {
                        return;
                    }

                    // The tag is set before setText so that afterTextChanged sees it, clears it
                    // and skips the keyword query for this name.
                    inputTitleText.setTag(new Object());
                    inputTitleText.setText(item.companyName);
                    // Cleared first so values from a previously picked company do not remain when
                    // the detail query returns fewer fields.
                    inputTaxNoText.setText("");
                    inputCompanyAddressText.setText("");
                    inputTelText.setText("");

                    DialogUtils.hideKeyboard(activity);

                    QueryCompanyInfoTask queryInfoTask = new QueryCompanyInfoTask(activity) {
                        @Override
                        protected void onSucceed(TitleThinkDetailInfoExtraBean response) {
                            onInfoLoaded(response);
                        }

                        protected void onInfoLoaded(TitleThinkDetailInfoExtraBean result) {
                            super.onSucceed(result);
                            if (result == null) {
                                return;
                            }
                            // An empty value in the response leaves the matching input blank, as
                            // cleared above, rather than overwriting it.
                            if (!TextUtils.isEmpty(result.taxNo)) {
                                inputTaxNoText.setText(result.taxNo);
                            }
                            if (!TextUtils.isEmpty(result.address)) {
                                inputCompanyAddressText.setText(result.address);
                            }
                            if (!TextUtils.isEmpty(result.phoneNumber)) {
                                inputTelText.setText(result.phoneNumber);
                            }
                        }
                    };

                    // Details are looked up by the company name, not by a list position or id.
                    queryInfoTask.queryCompanyInfo(item.companyName);
                }
            }
        });
    }

}
