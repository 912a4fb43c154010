/*
 * Runs an SMS-code verification screen that ends by storing a ticket id. setupView reads the
 * invoice-home flag and queries the protocol info; only a successful, non-null reply stores
 * protocInfo and calls initViews, which wires the buttons and builds the agreement text, while an
 * error or null reply finishes the activity. Confirming either verifies the code directly when the
 * protocol is already agreed, or signs the protocol first and verifies after signing succeeds. A
 * verified code yields a JSON reply whose ticketId is saved to TicketIdStore and TicketIdCache
 * before the screen closes.
 */
package com.solnorix.etc.module.xingyun;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.xingyun.api.GetSmsCodeTask;
import com.solnorix.etc.module.xingyun.api.InvoiceLoginAuthTask;
import com.solnorix.etc.module.xingyun.api.QueryProtocListTask;
import com.solnorix.etc.module.xingyun.api.SignProtocListTask;
import com.solnorix.etc.module.xingyun.beans.XingyunAgreementItem;
import com.solnorix.etc.module.xingyun.beans.XingyunProtocInfo;
import com.solnorix.etc.module.xingyun.events.TicketIdCache;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.CustomerServiceUtils;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class XingyunAuthActivity extends BaseActivity {

    private EditText codeEdit;

    private TextView sendCodeView;


    /**
     * Starts true but is overwritten from protocInfo.autoSelect in initViews when the protocol is
     * not yet agreed; it is only consulted on confirm in that same case.
     */
    private boolean agreeChecked = true;

    private TextView phoneView;

    private ImageView agreementStateView;

    /**
     * Null until the protocol query succeeds; the confirm handler returns early while it is null.
     */
    private XingyunProtocInfo protocInfo;

    /**
     * Read from the "isGoInvoiceHome" extra; when true, a successful verification also opens
     * InvoiceMainActivity.
     */
    private boolean goInvoiceHome = false;

    /**
     * Bound mobile from the session; stays null if the session lookup throws, and the activity
     * then finishes.
     */
    private String mobile;

    @Override
    protected void setupView() {
        super.setupView();

        goInvoiceHome = getIntent().getBooleanExtra("isGoInvoiceHome", false);
        // No listeners are attached here: initViews runs only from the query's success callback,
        // so the buttons do nothing until the reply arrives.
        loadProtocInfo();

    }

    /**
     * Requires protocInfo to be set, since it decides whether the agreement row is shown and which
     * links it holds.
     */
    private void initViews() {
        setRightBtnText(getString(R.string.label_customer_service));
        setRightBtnVisibility(View.VISIBLE);
        setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceUtils.onCustomerServiceClick(mActivity);
            }
        });

        sendCodeView = (TextView) findViewById(R.id.tv_send_verify_code);
        TextView confirmCodeView = (TextView) findViewById(R.id.tv_confirm_verify_code);
        codeEdit = (EditText) findViewById(R.id.et_verify_code);
        agreementStateView = (ImageView) findViewById(R.id.iv_agreement_state);
        phoneView = (TextView) findViewById(R.id.tv_phone_number);
        //确认
        confirmCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EtcHelper.queryAuthStatus();
                if (protocInfo == null) {
                    return;
                }

                String code = codeEdit.getText().toString();
                if (!checkAuthCode(code)) {
                    return;
                }

                // Order matters: an already agreed protocol skips signing entirely, and the
                // checkbox state only matters when signing is still needed.
                if (protocInfo.isAgreement()) {
                    verifyAuthCode();
                } else if (agreeChecked) {
                    signProtocol();
                } else {
                    showToast(getString(R.string.toast_agree_protocol));
                }
            }
        });
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });

        findViewById(R.id.fl_agreement_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleAgreement();

            }
        });

        // Any null along the session chain throws here; the exception is only logged, leaving
        // mobile null so checkPhone below fails.
        try {

            mobile = EtcPublicFun.getInstance().getSession().user.bindMobile;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no bound phone there is nothing to send a code to, so the screen closes after the
        // error toast.
        if (!checkPhone(mobile)) {
            finish();
            return;
        }

        View protocolLayout = findViewById(R.id.ll_protocol);
        if (protocInfo != null && !protocInfo.isAgreement()) {
            protocolLayout.setVisibility(View.VISIBLE);

            // Only the exact string "true" pre-ticks the box; null or any other value leaves it
            // unticked.
            agreeChecked = "true".equals(protocInfo.autoSelect);
            agreementStateView.setImageResource(agreeChecked ? R.drawable.icon_gou_selected : R.drawable.icon_gou_normal);

            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.label_i_agree));
            // An empty or null list is replaced so the fixed certificate notice can still be
            // appended.
            if (CollectionUtils.isEmpty(protocInfo.protocs)) {
                protocInfo.protocs = new ArrayList<>();
            }

            XingyunAgreementItem customItem = new XingyunAgreementItem();
            customItem.name = "《电子签名数字证书用户使用须知》";
            customItem.url = "https://agreement.example/tview/FcDee47c95";
            // The notice is added to protocInfo's own list, so it stays there for later reads of
            // protocInfo.protocs.
            protocInfo.protocs.add(customItem);

            if (!CollectionUtils.isEmpty(protocInfo.protocs)) {
                for (XingyunAgreementItem xingyunAgreementItem : protocInfo.protocs) {
                    sb.append(xingyunAgreementItem.name);
                }

                // Names are joined with no separator, e.g. the agree label followed by "《A》《B》",
                // so each name's position in this string is what setAgreementSpan searches for.
                String webExplain = sb.toString();
                TextView desTxt = (TextView) findViewById(R.id.tv_agreement);
                // Each call reuses the TextView's current text when it matches webExplain, so the
                // spans accumulate into one link per agreement.
                for (XingyunAgreementItem xingyunAgreementItem : protocInfo.protocs) {
                    setAgreementSpan(desTxt, webExplain, xingyunAgreementItem.name, xingyunAgreementItem.url);
                }
            }

        } else {
            protocolLayout.setVisibility(View.GONE);
        }

        // Shows the masked number inside the label_phone_code format string.
        phoneView.setText(String.format(getString(R.string.label_phone_code), maskPhone(mobile)));
    }

    private void loadProtocInfo() {
        HashMap<String, Object> map = new HashMap<>();

        // The task is sent with an empty parameter map and no progress dialog; an error finishes
        // the activity unless it is already finishing.
        QueryProtocListTask queryProtocListTask = new QueryProtocListTask(this) {
            @Override
            protected void onSucceed(XingyunProtocInfo o) {
                handleProtocInfo(o);
            }

            protected void handleProtocInfo(XingyunProtocInfo protocInfo) {
                // The base success handling runs before the null check, so it happens even when
                // the reply is empty.
                super.onSucceed(protocInfo);
                if (protocInfo == null) {
                    if (!isFinishing()) {
                        finish();
                    }
                    return;
                }

                // The qualified this is needed because the parameter shadows the field.
                XingyunAuthActivity.this.protocInfo = protocInfo;
                initViews();
            }

            @Override
            protected void onError() {
                super.onError();
                if (!isFinishing()) {
                    finish();
                }
            }

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        };
        queryProtocListTask.execute(new RequestParams(map));
    }

    /**
     * Flips the flag and the tick icon together so the icon always matches what the confirm
     * handler will read.
     */
    private void toggleAgreement() {
        if (agreeChecked) {
            agreeChecked = false;
            agreementStateView.setImageResource(R.drawable.icon_gou_normal);
        } else {
            agreeChecked = true;
            agreementStateView.setImageResource(R.drawable.icon_gou_selected);
        }
    }

    /**
     * Only a successful send starts AuthCodeTimer on the send button; a failed send starts no
     * timer.
     */
    private void sendVerifyCode() {
        HashMap<String, Object> map = new HashMap<>();

        GetSmsCodeTask getSmsCodeTask = new GetSmsCodeTask(this) {
            @Override
            protected void onSucceed(Void o) {
                handleSendCode(o);
            }

            protected void handleSendCode(Void nothing) {
                super.onSucceed(nothing);
                AuthCodeTimer authCodeTimer = new AuthCodeTimer(sendCodeView, XingyunAuthActivity.this);
                authCodeTimer.start();
            }
        };
        getSmsCodeTask.execute(new RequestParams(map));
    }

    /**
     * Verification is chained inside the success callback, so the code is submitted only after
     * signing succeeds.
     */
    private void signProtocol() {
        HashMap<String, Object> map = new HashMap<>();

        SignProtocListTask signProtocListTask = new SignProtocListTask(this) {
            @Override
            protected void onSucceed(Void o) {
                handleSign(o);
            }

            protected void handleSign(Void nothing) {
                super.onSucceed(nothing);
                verifyAuthCode();
            }
        };
        signProtocListTask.execute(new RequestParams(map));
    }

    /**
     * Reads the code again here because, after signing, this runs later than the confirm click and
     * must use the field's current content.
     */
    private void verifyAuthCode() {
        HashMap<String, Object> map = new HashMap<>();

        String code = codeEdit.getText().toString();
        if (!checkAuthCode(code)) {
            return;
        }
        map.put("validCode", code);

        InvoiceLoginAuthTask queryParkingInfoTask = new InvoiceLoginAuthTask(this) {
            @Override
            protected void onSucceed(String o) {
                handleTicket(o);
            }

            protected void handleTicket(String ticketId) {
                super.onSucceed(ticketId);
                try {
                    // The success payload is a JSON string; a parse error or an empty ticketId
                    // both land in the catch block and show the failure toast.
                    JSONObject json = new JSONObject(ticketId);
                    String ticketIdStr = json.optString("ticketId");
                    if (!TextUtils.isEmpty(ticketIdStr)) {
                        showToast(getString(R.string.toast_auth_succeed));
                        TicketIdStore.saveTicketId(mActivity, ticketIdStr);
                        TicketIdCache.getInstance().setValue(ticketIdStr);

                        // The activity finishes first; the invoice screen is then started from
                        // mActivity, which is still usable as a context.
                        finish();

                        if (goInvoiceHome) {
                            Intent intent = new Intent(mActivity, InvoiceMainActivity.class);
                            mActivity.startActivity(intent);
                        }

                    } else {
                        throw new Exception();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.toast_auth_fail));
                }
            }
        };
        queryParkingInfoTask.execute(new RequestParams(map));
    }

    private boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.err_phone_required));
            return false;
        }
        return true;
    }

    /**
     * Masks the middle four digits of an 11-character number, e.g. "13812345678" becomes
     * "138****5678"; null, empty or other lengths are returned unchanged.
     */
    private String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7, 11);
    }

    private boolean checkAuthCode(String code) {
        if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.err_auth_code_required));
            return false;
        }
        return true;
    }

    private void setAgreementSpan(TextView textView, String rawText, String appendName, final String url) {
        try {
            CharSequence current = textView != null ? textView.getText() : null;
            // keep the spans of agreements already applied to the same text
            SpannableString spString = current != null && rawText.contentEquals(current)
                    ? new SpannableString(current) : new SpannableString(rawText);

            // indexOf finds the first occurrence only, so duplicate names link the first copy; a
            // name missing from rawText gives start -1, setSpan throws, and the exception is only
            // logged.
            int start = rawText.indexOf(appendName);
            int end = start + appendName.length();
            spString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (!TextUtils.isEmpty(url)) {
                        EtcRouter2.openWebUrl(url);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Drops the default link underline; the colour comes from the
                    // ForegroundColorSpan added next.
                    ds.setUnderlineText(false);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_AC1)),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (textView != null) {
                textView.setText(spString);
                // LinkMovementMethod is what lets taps reach the ClickableSpan; the transparent
                // highlight hides the pressed-state background.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This layout must contain every view id looked up in initViews.
     */
    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_xingyun_auth;
    }

    @Override
    public String getPageAlias() {
        return "Access_SMS_verification";
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_xingyun_auth;
    }
}
