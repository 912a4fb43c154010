/*
 * Shows a failure panel after a card write fails and lets the user browse frequent problems or
 * send feedback. showFailReportView stores the error string, shows its tip text, fetches up to
 * five problem entries keyed by that error and makes the view visible. The stored error is shared
 * state: getTopProblem builds its lookup key from it, and reportFail turns it into the form id and
 * error description of a feedback request. The feedback overlay opens from tv_feed and closes
 * through either of its buttons, and both buttons send a report. Both HTTP tasks are constructed
 * with the activity given to setActivity.
 */
package com.solnorix.etc.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.analytics.Analytics;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.http.task.BaseHttpTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.TopProblemTask;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.EtcOrderInfo;
import com.solnorix.etc.model.entities.TopProblemInfo;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.ErrTipInfo;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.ReportErrorEnum;
import com.solnorix.phantom.plugin.etc.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WriteCardFailView extends LinearLayout {
    private TextView mTvFailBack;
    private TextView mTvFailSwitch;
    private TextView mTvFailQOne;
    private TextView mTvFailQTwo;
    private TextView mTvFailQThree;
    private TextView mTvFailQFour;
    private TextView mTvFailQFive;
    private TextView mTvFailRewrite;
    private TextView mTvFailError;
    private TextView mTvFailContext;
    private TextView mTvInputNum;
    private LinearLayout mLlFailQOne;
    private LinearLayout mLlFailQTwo;
    private LinearLayout mLlFailQThree;
    private LinearLayout mLlFailQFour;
    private LinearLayout mLlFailQFive;
    private LinearLayout mLlProblemTitle;
    /**
     * Caller's listener; it runs before this view's own handling for every registered click that
     * passes the fast-click check.
     */
    private View.OnClickListener mCallClickListener;
    private FrameLayout mFlDialog;
    private EditText mEtFeedContext;

    /**
     * Error string from the latest showFailReportView call; getTopProblem and reportFail both
     * derive their request values from it.
     */
    private String mFailError = "";
    private Activity mActivity;
    /**
     * Problem list from the latest non-empty response; entry i backs row i, which is how
     * openProblem maps a row to its URL.
     */
    private List<TopProblemInfo> mProblemInfoList;

    public WriteCardFailView(Context context) {
        super(context);
        // Assigned before initialize(), which inflates the layout and reads strings through
        // mContext.
        this.mContext = context;
        initialize();
    }

    public WriteCardFailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initialize();
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    private Context mContext;

    private void initialize() {
        // Clears any existing children so this view holds only the layout inflated below.
        this.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Inflated without attaching, then added with match-parent params so the inflated root
        // fills this view.
        View view = inflater.inflate(R.layout.write_card_fail_view, this, false);
        if (view != null) {
            this.addView(view, params);
            mTvFailBack = (TextView) view.findViewById(R.id.tv_fail_back);
            mTvFailSwitch = (TextView) view.findViewById(R.id.tv_fail_switch);
            mTvFailQOne = (TextView) view.findViewById(R.id.tv_fail_q_one);
            mLlFailQOne = (LinearLayout) view.findViewById(R.id.ll_fail_q_one);
            mTvFailQTwo = (TextView) view.findViewById(R.id.tv_fail_q_two);
            mLlFailQTwo = (LinearLayout) view.findViewById(R.id.ll_fail_q_two);
            mTvFailQThree = (TextView) view.findViewById(R.id.tv_fail_q_three);
            mLlFailQThree = (LinearLayout) view.findViewById(R.id.ll_fail_q_three);
            mTvFailQFour = (TextView) view.findViewById(R.id.tv_fail_q_four);
            mLlFailQFour = (LinearLayout) view.findViewById(R.id.ll_fail_q_four);
            mTvFailQFive = (TextView) view.findViewById(R.id.tv_fail_q_five);
            mLlFailQFive = (LinearLayout) view.findViewById(R.id.ll_fail_q_five);
            mLlProblemTitle = (LinearLayout) view.findViewById(R.id.ll_problem_title);

            mTvFailRewrite = (TextView) view.findViewById(R.id.tv_fail_rewrite);
            // These lookups search from this rather than view; they reach the same children
            // because view was added just above.
            mEtFeedContext = (EditText) this.findViewById(R.id.et_feed_context);
            mTvFailError = (TextView) this.findViewById(R.id.tv_fail_error);
            mTvFailContext = (TextView) this.findViewById(R.id.tv_fail_context);
            mTvInputNum = (TextView) this.findViewById(R.id.tv_input_num);
            mFlDialog = (FrameLayout) this.findViewById(R.id.fl_dialog);

            mEtFeedContext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Counter shows the character count of the input; for "abc" the
                    // feed_text_limit string is formatted with "3" and rendered as HTML.
                    String textContent = mEtFeedContext.getText().toString();
                    int textNum = 0;
                    if (!TextUtils.isEmpty(textContent)) {
                        textNum = textContent.length();
                    }
                    String contextNum = mContext.getString(R.string.feed_text_limit, String.valueOf(textNum));
                    mTvInputNum.setText(Html.fromHtml(contextNum));
                }
            });
            findViewById(R.id.tv_feed).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the feedback overlay; its two buttons below both close it again.
                    mFlDialog.setVisibility(VISIBLE);
                    Analytics.getInstance().trackEvent("etc_data", "label_rc_failpage_click_feedback");
                }
            });
            // Closes the overlay and still sends a report, but with showDialog false: no progress
            // dialog and no success toast.
            findViewById(com.lorvonix.lib.advert.view.R.id.btn_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFlDialog.setVisibility(GONE);
                    reportFail(false);
                    Analytics.getInstance().trackEvent("etc_data", "label_rc_summit_question");
                }
            });
            findViewById(R.id.btn_submit).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the overlay and sends the report with a progress dialog and a success
                    // toast.
                    mFlDialog.setVisibility(GONE);
                    reportFail(true);
                    Analytics.getInstance().trackEvent("etc_data", "label_rc_cancel_question");
                }
            });
            // Runs last because registerListener null-checks each field assigned above.
            registerListener();
        }
    }

    /**
     * Builds the feedback request: formId is mapped from mFailError, channel is 2, a fixed version
     * string is sent, and contentStr is a JSON array string of {attr, value} objects. The array
     * gets entries only when order info exists; otherwise it is sent as "[]". Entry order is
     * plate, order id, error description, optional typed text, phone, device model. showDialog
     * controls both the progress dialog and the success toast.
     */
    public void reportFail(final boolean showDialog) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("formId", ReportErrorEnum.getParamByErr(mFailError));
        params.put("feedbackChannel", 2);
        params.put("versionNum", "3.6.4");

        JSONArray contentStr = new JSONArray();
        EtcOrderInfo etcOrderInfo = BindCardStore.getOrderInfo();
        if (etcOrderInfo != null) {
            try {
                contentStr.put(getAttrValue("motor_number", etcOrderInfo.plateNumber));
                contentStr.put(getAttrValue("order_id", etcOrderInfo.orderId));
                contentStr.put(getAttrValue("errorDesc", ReportErrorEnum.removePrefix(mFailError)));
                if (mEtFeedContext != null) {
                    String textContent = mEtFeedContext.getText().toString();
                    if (!TextUtils.isEmpty(textContent)) {
                        contentStr.put(getAttrValue("problem_desc", textContent));
                    }
                }
                // Separate try so a failure reading the session phone skips only the phone entry
                // and the model entry is still added.
                try {
                    contentStr.put(getAttrValue("phone", EtcPublicFun.getInstance().getSession().user.bindMobile));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                contentStr.put(getAttrValue("model", Build.MODEL));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        params.put("contentStr", contentStr.toString());

        new BaseHttpTask<Void>(mActivity) {
            @Override
            protected void onSucceed(Void aVoid) {
                super.onSucceed(aVoid);
                if (showDialog) {
                    ToastManager.getInstance().show(R.string.submit_success_tip);
                }
            }

            @Override
            protected boolean isShowProgressDialog() {
                return showDialog;
            }

            @Override
            protected void onError() {
                super.onError();
            }
        }.execute(new RequestParams(params));
    }

    /**
     * Wraps one field as {"attr": attr, "value": value}; if a put throws, the object is still
     * returned with whatever it already holds.
     */
    private JSONObject getAttrValue(String attr, String value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("attr", attr);
            jsonObject.put("value", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void setCallListener(View.OnClickListener listener) {
        mCallClickListener = listener;
    }

    /**
     * One shared listener serves back, switch, the five problem rows and retry. A fast repeated
     * tap is dropped entirely, including the forward to the caller's listener. The caller's
     * listener runs first for every id; the switch button has no case of its own, so it only
     * reaches the caller.
     */
    private void registerListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EtcHelper.isFastClick()) {
                    return;
                }
                if (mCallClickListener != null) {
                    mCallClickListener.onClick(v);
                }
                switch (v.getId()) {
                    case R.id.tv_fail_back:
                        WriteCardFailView.this.setVisibility(GONE);
                        break;
                    case R.id.ll_fail_q_one:
                        openProblem(0, "label_rc_failpage_click_question1");
                        break;
                    case R.id.ll_fail_q_two:
                        openProblem(1, "label_rc_failpage_click_question2");
                        break;
                    case R.id.ll_fail_q_three:
                        openProblem(2, "label_rc_failpage_click_question3");
                        break;
                    case R.id.ll_fail_q_four:
                        openProblem(3, "label_rc_failpage_click_question4");
                        break;
                    case R.id.ll_fail_q_five:
                        openProblem(4, "label_rc_failpage_click_question5");
                        break;
                    // Retry hides the panel like back does, and additionally logs a retry event.
                    case R.id.tv_fail_rewrite:
                        Analytics.getInstance().trackEvent("etc_data", "label_rc_failpage_click_retry");
                        WriteCardFailView.this.setVisibility(GONE);
                        break;
                    default:
                        break;
                }
            }
        };
        if (mTvFailBack != null) {
            mTvFailBack.setOnClickListener(listener);
        }
        if (mTvFailSwitch != null) {
            mTvFailSwitch.setOnClickListener(listener);
        }
        if (mLlFailQOne != null) {
            mLlFailQOne.setOnClickListener(listener);
        }
        if (mLlFailQTwo != null) {
            mLlFailQTwo.setOnClickListener(listener);
        }
        if (mLlFailQThree != null) {
            mLlFailQThree.setOnClickListener(listener);
        }
        if (mLlFailQFour != null) {
            mLlFailQFour.setOnClickListener(listener);
        }
        if (mLlFailQFive != null) {
            mLlFailQFive.setOnClickListener(listener);
        }
        if (mTvFailRewrite != null) {
            mTvFailRewrite.setOnClickListener(listener);
        }
    }

    /**
     * Shows the tip for err and toggles the context line: it is shown with errErr only when errErr
     * is non-empty, otherwise hidden. Then reloads the problem list for this error and makes the
     * panel visible.
     */
    public void showFailReportView(String err) {
        mFailError = err;
        if (mTvFailError != null) {
            ErrTipInfo errTipInfo = ReportErrorEnum.getTipInfo(err);
            mTvFailError.setText(errTipInfo.userOperationTip);
            if (!TextUtils.isEmpty(errTipInfo.errErr)
                    && mTvFailContext != null) {
                mTvFailContext.setText(errTipInfo.errErr);
                mTvFailContext.setVisibility(VISIBLE);
            } else if (mTvFailContext != null) {
                mTvFailContext.setVisibility(GONE);
            }
        }
        Analytics.getInstance().trackEvent("etc_data", "label_rc_failpage_page");
        getTopProblem();
        this.setVisibility(VISIBLE);
    }

    /**
     * Resets the previous list and hides the title and all rows before requesting, so entries from
     * an earlier error never stay on screen while loading or after a failed or empty response. The
     * request key is the fixed prefix plus the param mapped from mFailError.
     */
    private void getTopProblem() {
        if (mProblemInfoList != null) {
            // clear() empties the list object taken from the previous response.
            mProblemInfoList.clear();
        }
        mLlProblemTitle.setVisibility(GONE);
        mLlFailQOne.setVisibility(GONE);
        mLlFailQTwo.setVisibility(GONE);
        mLlFailQThree.setVisibility(GONE);
        mLlFailQFour.setVisibility(GONE);
        mLlFailQFive.setVisibility(GONE);

        HashMap<String, Object> params = new HashMap<>();
        params.put("key", "deposit.page.fag.list." + ReportErrorEnum.getParamByErr(mFailError));
        new TopProblemTask(mActivity) {
            @Override
            protected void onSucceed(List<TopProblemInfo> qHotQuesInfos) {
                super.onSucceed(qHotQuesInfos);
                // For a response of n entries with n from 1 to 5, the title and the first n rows
                // are shown; for 3 entries, rows one to three get their names and rows four and
                // five stay hidden. A list longer than 5 shows the title and is stored but matches
                // no branch, so no row is shown.
                if (qHotQuesInfos != null && qHotQuesInfos.size() > 0) {
                    mLlProblemTitle.setVisibility(VISIBLE);
                    mProblemInfoList = qHotQuesInfos;
                    if (qHotQuesInfos.size() == 1) {
                        mTvFailQOne.setText(qHotQuesInfos.get(0).name);
                        mLlFailQOne.setVisibility(VISIBLE);
                    } else if (qHotQuesInfos.size() == 2) {
                        mTvFailQOne.setText(qHotQuesInfos.get(0).name);
                        mLlFailQOne.setVisibility(VISIBLE);

                        mTvFailQTwo.setText(qHotQuesInfos.get(1).name);
                        mLlFailQTwo.setVisibility(VISIBLE);
                    } else if (qHotQuesInfos.size() == 3) {
                        mTvFailQOne.setText(qHotQuesInfos.get(0).name);
                        mLlFailQOne.setVisibility(VISIBLE);

                        mTvFailQTwo.setText(qHotQuesInfos.get(1).name);
                        mLlFailQTwo.setVisibility(VISIBLE);

                        mTvFailQThree.setText(qHotQuesInfos.get(2).name);
                        mLlFailQThree.setVisibility(VISIBLE);
                    } else if (qHotQuesInfos.size() == 4) {
                        mTvFailQOne.setText(qHotQuesInfos.get(0).name);
                        mLlFailQOne.setVisibility(VISIBLE);

                        mTvFailQTwo.setText(qHotQuesInfos.get(1).name);
                        mLlFailQTwo.setVisibility(VISIBLE);

                        mTvFailQThree.setText(qHotQuesInfos.get(2).name);
                        mLlFailQThree.setVisibility(VISIBLE);

                        mTvFailQFour.setText(qHotQuesInfos.get(3).name);
                        mLlFailQFour.setVisibility(VISIBLE);
                    } else if (qHotQuesInfos.size() == 5) {
                        mTvFailQOne.setText(qHotQuesInfos.get(0).name);
                        mLlFailQOne.setVisibility(VISIBLE);

                        mTvFailQTwo.setText(qHotQuesInfos.get(1).name);
                        mLlFailQTwo.setVisibility(VISIBLE);

                        mTvFailQThree.setText(qHotQuesInfos.get(2).name);
                        mLlFailQThree.setVisibility(VISIBLE);

                        mTvFailQFour.setText(qHotQuesInfos.get(3).name);
                        mLlFailQFour.setVisibility(VISIBLE);

                        mTvFailQFive.setText(qHotQuesInfos.get(4).name);
                        mLlFailQFive.setVisibility(VISIBLE);
                    }
                }
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        }.execute(new RequestParams(params));
    }

    /**
     * Opens the problem behind a tapped row; the size check ignores rows with no entry, e.g. with
     * 2 entries a tap on index 2 does nothing. An empty URL skips both navigation and the
     * analytics event, which carries the problem id.
     */
    private void openProblem(int index, String event) {
        if (mProblemInfoList != null && index < mProblemInfoList.size()) {
            String url = mProblemInfoList.get(index).url;
            String id = mProblemInfoList.get(index).id;
            if (!TextUtils.isEmpty(url)) {
                EtcRouter2.openWebUrl(url);
                Analytics.getInstance().trackEvent("etc_data", event, "id", id);
            }
        }

    }
}
