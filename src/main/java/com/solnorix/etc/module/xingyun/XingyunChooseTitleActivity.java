/*
 * Lets the user pick one invoice title for the card number passed in the intent, then links the
 * two on the server. onCreate checks the card number, binds views, starts the title load and wires
 * the buttons, in that order. loadTitles fills the list from the server. The OK button on the
 * right sends the adapter's selected title to linkCardToTitle, which closes the page with
 * RESULT_OK on success. Adding or editing a title opens another page for a result, and a RESULT_OK
 * from either page reloads the list.
 */
package com.solnorix.etc.module.xingyun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.solnorix.common.dialog.AlertDialogBuilder;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.xingyun.api.AddInvoiceTitleAssociatedUserCardTask;
import com.solnorix.etc.module.xingyun.api.InvoiceTitleTask;
import com.solnorix.etc.module.xingyun.beans.XingyunTaitouItem;
import com.solnorix.etc.module.xingyun.events.CardBindCache;
import com.solnorix.etc.module.xingyun.widget.TaitouTitleAdapter;
import com.solnorix.host.client.utils.JsonUtil;
import com.solnorix.phantom.plugin.etc.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 为卡片选择发票抬头
 */
public class XingyunChooseTitleActivity extends BaseActivity {

    /**
     * Parsed list from the latest load. It is replaced, together with a new adapter, each time
     * loadTitles succeeds.
     */
    private ArrayList<XingyunTaitouItem> titles;
    /**
     * Card number from the intent extra "key_card_number". It is sent as cardId when the card is
     * linked to a title.
     */
    private String cardNumber;
    private View addTitleButton;
    private ListView titleListView;
    private TaitouTitleAdapter titleAdapter;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_choose_title_for_card;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_choose_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardNumber = getIntent().getStringExtra("key_card_number");
        // Without a card number there is nothing to link, so the page closes before any view or
        // request is set up.
        if(TextUtils.isEmpty(cardNumber)) {
            showToast(getString(R.string.toast_auth_fail));
            finish();
            return;
        }
        initViews();
        loadTitles();
        setupActions();
    }

    private void initViews() {
        addTitleButton = findViewById(R.id.ll_add_title);
        titleListView = (ListView) findViewById(R.id.lv_titles);
    }

    private void loadTitles() {
        HashMap<String,Object> param = new HashMap<>();
        InvoiceTitleTask task = new InvoiceTitleTask(this) {
            @Override
            protected void onError() {
                super.onError();
            }

            @Override
            protected void onSucceed(String response) {
                super.onSucceed(response);
                // The response is a JSON object whose items field holds the title array. Gson
                // decodes it through a TypeToken so the list keeps its element type. An empty body
                // or empty items leaves the current list and adapter unchanged. Any parse failure
                // is only logged.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String itemsJson = json.optString("items");
                        if (!TextUtils.isEmpty(itemsJson)) {
                            Type listType = new TypeToken<ArrayList<XingyunTaitouItem>>() {
                            }.getType();
                            titles = (ArrayList<XingyunTaitouItem>) JsonUtil.fromJson(itemsJson, listType);
                            titleAdapter = new TaitouTitleAdapter(mActivity,titles);
                            titleListView.setAdapter(titleAdapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        param.put("ticketId", TicketIdStore.getTicketId(this));
        // An empty queryStr is sent with every load.
        param.put("queryStr","");
        task.execute(new RequestParams(param));
    }

    private void setupActions() {
        setRightBtnText(getString(R.string.ok));
        setRightBtnVisibility(View.VISIBLE);
        setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the first load succeeds there is no adapter, so OK does nothing. If an
                // adapter exists but nothing is selected, the user gets a prompt instead.
                if (titleAdapter == null) return;
                XingyunTaitouItem selectedItem = titleAdapter.getSelectedItem();
                if (selectedItem == null) {
                    showToast(getString(R.string.toast_pls_choose_title));
                    return;
                }
                linkCardToTitle(selectedItem);
            }
        });
        addTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddTitle();
            }
        });
    }

    private void linkCardToTitle(XingyunTaitouItem item) {
        HashMap<String,Object> param = new HashMap<>();
        AddInvoiceTitleAssociatedUserCardTask task = new AddInvoiceTitleAssociatedUserCardTask(this) {

            @Override
            protected void onSucceed(Void aVoid) {
                super.onSucceed(aVoid);
                // CardBindCache listeners are told the binding changed. RESULT_OK tells the
                // calling page that the link was made.
                CardBindCache.getInstance().notifyChanged(null);
                showToast(getString(R.string.toast_link_card_succeed));
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            protected void onError(ErrorCode errorCode) {
                super.onError(errorCode);
            }

        };
        param.put("ticketId", TicketIdStore.getTicketId(this));
        param.put("titleId", item.titleId);
        // The card is sent as a one-element array of {cardId: cardNumber}, serialized to a string
        // under appTitleCardInfosModelStr.
        JSONArray array = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            object.put("cardId",cardNumber);
            array.put(object);
        } catch (Exception e) {
            e.printStackTrace();
            // If building the JSON fails, no request is sent.
            return;
        }
        param.put("appTitleCardInfosModelStr", array.toString());
        task.execute(new RequestParams(param));
    }

    public void openEditTitle(XingyunTaitouItem item) {
        Intent intent = new Intent(this,XingyunEditTaitouActivity.class);
        // This extra key matches the one XingyunEditTaitouActivity reads. Request code 3001
        // identifies the edit result in onActivityResult.
        intent.putExtra("key_extra_tiatou",item);
        this.startActivityForResult(intent, 3001);
    }

    public void showAddTitle() {
        // Titles are capped at 8. With 7 loaded the add page opens under code 3002, while with 8 a
        // dialog is shown instead. A list that has not loaded yet also opens the add page.
        if (titleAdapter == null || titleAdapter.getCount() < 8) {
            // 添加发票抬头
            Intent intent = new Intent(this,XingyunAddTaitouActivity.class);
            this.startActivityForResult(intent, 3002);
        } else {
            // 抬头数量超限提示
            final AlertDialogBuilder dialog = new AlertDialogBuilder(this, 7);
            dialog.setContent(getString(R.string.alert_title_number_exceed))
                    .setCancelable(true)
                    .setRightButtonTextColor(R.color.c8_blue_color)
                    .setRightButtonText(getString(R.string.ok))
                    .setRightButtonClickListener(new AlertDialogBuilder.DialogClickListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            dialog.dismiss();
                        }
                    }).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK reloads, so a cancelled edit or add leaves the list as it is. Both
        // request codes reload the same way, since either page can change the titles.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3001) {
                // 编辑抬头回调
                loadTitles();
            } else if (requestCode == 3002) {
                // 添加抬头回调
                loadTitles();
            }
        }
    }

    @Override
    public String getPageAlias() {
        return "Access_Title_selection";
    }
}
