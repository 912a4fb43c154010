/*
 * Starts the invoice-title flow for a card. An unbound card is first bound through
 * SubmitBindCardTask using the stored ticket id. On success it notifies the ShortcutCache and
 * CardBindCache listeners and then continues with openLinkedCard. openLinkedCard fetches the
 * user's titles with InvoiceTitleTask. It routes to the add-title screen when the list is empty,
 * or to the link-title screen carrying the list otherwise; a XingyunCardDetailActivity caller is
 * finished first.
 */
package com.solnorix.etc.module.xingyun;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.xingyun.api.InvoiceTitleTask;
import com.solnorix.etc.module.xingyun.api.SubmitBindCardTask;
import com.solnorix.etc.module.xingyun.beans.BindCardBean;
import com.solnorix.etc.module.xingyun.beans.InvoiceMainCardItem;
import com.solnorix.etc.module.xingyun.beans.XingyunTaitouItem;
import com.solnorix.etc.module.xingyun.events.CardBindCache;
import com.solnorix.etc.module.xingyun.events.ShortcutCache;
import com.solnorix.host.client.utils.JsonUtil;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class XingyunCardNavigator {

    public static void openCard(final Activity activity, InvoiceMainCardItem item) {
        if (item == null) return;
        // Bound cards go straight to the title query with a progress dialog; after a fresh bind
        // the title query runs without one.
        if (item.isBind()) {
            openLinkedCard(activity, item.cardNo, item.titleId, true);
        } else {
            SubmitBindCardTask submitBindCardTask = new SubmitBindCardTask(activity) {
                @Override
                protected void onSucceed(BindCardBean o) {
                    // Delegates to handleBindSuccess, which runs the base onSucceed before the
                    // notifications and navigation.
                    handleBindSuccess(o);
                }

                protected void handleBindSuccess(BindCardBean bean) {
                    super.onSucceed(bean);
                    // Both caches are notified with null; the home presenter's ShortcutCache
                    // listener reloads the shortcut cards on any result.
                    ShortcutCache.getInstance().notifyResult(null);
                    CardBindCache.getInstance().notifyResult(null);
                    openLinkedCard(activity, item.cardNo, item.titleId, false);
                }

                @Override
                protected boolean isShowProgressDialog() {
                    return true;
                }
            };
            HashMap<String, Object> params = new HashMap<>();
            params.put("ticketId", TicketIdStore.getTicketId(activity));
            params.put("isPlatformCard", item.isPlatformCard);
            // paramStr holds a one-element JSON array, e.g. [{"cardId":"<cardNo>"}]; if building
            // it throws, the request is still sent without paramStr.
            JSONArray array = new JSONArray();
            try {
                JSONObject obj = new JSONObject();
                obj.put("cardId", item.cardNo);
                array.put(obj);
                params.put("paramStr", array.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestParams requestParams = new RequestParams(params);
            submitBindCardTask.execute(requestParams);
        }
    }

    /**
     * showProgressDialog is captured by the anonymous task and returned from its progress-dialog
     * hook.
     */
    public static void openLinkedCard(final Activity activity,
                                      final String cardNo, final String titleId, final boolean showProgressDialog) {
        InvoiceTitleTask task = new InvoiceTitleTask(activity) {

            @Override
            protected boolean isShowProgressDialog() {
                return showProgressDialog;
            }

            @Override
            protected void onSucceed(String o) {
                handleTitleResponse(o);
            }

            protected void handleTitleResponse(String response) {
                // Base onSucceed runs first; any exception during parsing or launching below is
                // printed and swallowed, leaving the user on the current screen.
                super.onSucceed(response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // optString yields an empty string when "items" is absent, in which case
                        // nothing is launched and the detail activity stays open.
                        String items = object.optString("items");
                        if (!TextUtils.isEmpty(items)) {
                            ArrayList<XingyunTaitouItem> list = JsonUtil.fromJson(items, new TypeToken<ArrayList<XingyunTaitouItem>>() {
                            }.getType());
                            // The detail screen is finished before the next screen starts, and
                            // that screen is still launched from this activity.
                            if (activity instanceof XingyunCardDetailActivity && !activity.isFinishing()) {
                                activity.finish();
                            }
                            // A null or empty title list sends the user to add a title, with
                            // is_link set so that screen knows it came from linking this card.
                            if (CollectionUtils.isEmpty(list)) {
                                Intent intent = new Intent(activity, XingyunAddTaitouActivity.class);
                                intent.putExtra("is_link", true);
                                intent.putExtra("card_no", cardNo);
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity, XingyunLinkTitleActivity.class);
                                intent.putExtra("key_card_number", cardNo);
                                intent.putExtra("key_title_id", titleId);
                                // The ArrayList goes through the Serializable putExtra overload.
                                intent.putExtra("key_data_list", list);
                                activity.startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        HashMap<String, Object> params = new HashMap<>();
        // Read at call time, so it is empty if the ticket query has not stored an id yet.
        params.put("ticketId", TicketIdStore.getTicketId(activity));
        params.put("queryStr", "");
        task.execute(new RequestParams(params));
    }
}
