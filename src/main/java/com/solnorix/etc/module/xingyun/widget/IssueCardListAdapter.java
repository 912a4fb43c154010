/*
 * Binds InvoiceMainCardItem rows for a card list and sends the row button into one of several
 * flows. getView fills a recycled holder, chooses the title and amount states, and attaches a
 * click listener that reads the row's item at click time. Unbound cards go through bindCard, which
 * sends one SubmitBindCardTask, copies the reply's userType onto the item and then calls
 * openTransRecord; bound cards go straight to openTransRecord. The only state the adapter adds is
 * the per-row holder kept in each view's tag.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.analytics.Analytics;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.xingyun.TicketIdStore;
import com.solnorix.etc.module.xingyun.TransRecordSelectActivity;
import com.solnorix.etc.module.xingyun.XingyunCardNavigator;
import com.solnorix.etc.module.xingyun.events.CardBindCache;
import com.solnorix.etc.module.xingyun.events.ShortcutCache;
import com.solnorix.etc.module.xingyun.api.SubmitBindCardTask;
import com.solnorix.etc.module.xingyun.beans.BindCardBean;
import com.solnorix.etc.module.xingyun.beans.InvoiceMainCardItem;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.phantom.plugin.etc.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row shows one card with its plate, masked card number, invoice title state and available
 * invoice amount. The row button either links a title, binds the card first, or opens the
 * transaction records. mContext must be an Activity, because the click paths cast it.
 */
public class IssueCardListAdapter extends BaseListAdapter<InvoiceMainCardItem> {
    /**
     * Hands both arguments to BaseListAdapter; getView later reads the context as mContext.
     */
    public IssueCardListAdapter(Context context, List<InvoiceMainCardItem> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final InvoiceMainCardItem item = getItem(position);
        InvoiceCardViewHolder holder;
        // Recycled rows reuse the holder stored in the view tag. A reused view without a tag gets
        // a fresh holder, so the tag is always a holder after this block.
        if (convertView == null) {
            // Inflated with no parent, so the list supplies the row's layout params instead of the
            // root attributes in the XML.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_issue_card_list, null);
            holder = new InvoiceCardViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InvoiceCardViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new InvoiceCardViewHolder(convertView);
                convertView.setTag(holder);
            }
        }
        // A null item returns the view without rebinding any field.
        if (item == null) {
            return convertView;
        }

        // Plate and card name are set as given, so a null value shows empty text.
        holder.plateNoText.setText(item.plateNumber);
        holder.cardNameText.setText(item.cardName);

        // Only the masked form of the card number is ever put on screen.
        holder.cardNoText.setText(CommonUtils.maskIdCard(item.cardNo));

        // Both branches set the same four views (title text, info layout, button text, tip). A
        // recycled row therefore never keeps the other state's visibility.
        if (TextUtils.isEmpty(item.titleName)) { // 未关联发票抬头
            holder.invoiceTitleText.setText(R.string.label_no_link_title);
            holder.invoiceInfoLayout.setVisibility(View.GONE);
            holder.operateButton.setText(mContext.getString(R.string.btn_invoice_link_title));
            holder.invoiceTipText.setVisibility(View.VISIBLE);
        } else { // 已关联发票抬头
            holder.invoiceTipText.setVisibility(View.GONE);
            holder.invoiceInfoLayout.setVisibility(View.VISIBLE);
            // 发票抬头
            holder.invoiceTitleText.setText(mContext.getString(R.string.format_title_name, item.titleName));
            // text_go_issue labels the button for the invoicing path that the click handler takes
            // when a title exists.
            holder.operateButton.setText(mContext.getString(R.string.text_go_issue));
        }

        // Debit cards swap the amount pair for a tip. Each branch sets all three visibilities for
        // the same recycling reason.
        if (item.isDebitCard()) {
            holder.invoiceMoneyText.setVisibility(View.GONE);
            holder.invoiceMoneyDescText.setVisibility(View.GONE);
            holder.debitCardTipText.setVisibility(View.VISIBLE);
        } else {
            // The amount text is set only in this branch, after the three visibilities; a debit
            // row keeps whatever text its recycled view held, but hidden.
            holder.invoiceMoneyText.setVisibility(View.VISIBLE);
            holder.invoiceMoneyDescText.setVisibility(View.VISIBLE);
            holder.debitCardTipText.setVisibility(View.GONE);

            // 可用开票金额
            holder.invoiceMoneyText.setText(item.getOpenInvoiceMoneyDesc());
        }

        // The listener is replaced on every bind and captures this row's item. A recycled view
        // never acts on the item it showed before.
        holder.operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is checked again at click time. An empty or null title starts the
                // linking flow instead of invoicing.
                if (TextUtils.isEmpty(item.titleName)) { // 未关联抬头
                    // Each branch records its own event name before acting, so the event is
                    // already sent even if a later step fails.
                    Analytics.getInstance().trackEvent("etc_data", "invoice_application_association");
                    XingyunCardNavigator.openCard(((Activity) mContext), item);
                } else {
                    Analytics.getInstance().trackEvent("etc_data", "invoice_application_confirm");
                    // Only the exact string "1" counts as bound. Any other value, null included,
                    // binds the card before records can open.
                    if ("1".equals(item.isBind)) {
                        openTransRecord(item);
                    } else {
                        bindCard(item);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * TransRecordSelectActivity must read the card under "key_card_info".
     */
    private void openTransRecord(InvoiceMainCardItem item) {
        // The extra carries the whole item as Serializable, including any userType updated by a
        // bind.
        Intent intent = new Intent(mContext, TransRecordSelectActivity.class);
        intent.putExtra("key_card_info", item);
        // An Activity context needs no NEW_TASK flag to start the page; a non-Activity context
        // would.
        mContext.startActivity(intent);
    }

    /**
     * Binds the card on the server, then continues to the records. onSucceed passes the response to
     * onBound, which calls super.onSucceed so the base task handling still runs.
     */
    private void bindCard(final InvoiceMainCardItem item) {
        SubmitBindCardTask bindCardTask = new SubmitBindCardTask((Activity) mContext) {
            @Override
            protected void onSucceed(BindCardBean response) {
                onBound(response);
            }

            protected void onBound(BindCardBean bindCardBean) {
                super.onSucceed(bindCardBean);
                // A null bean still opens the records and keeps the item's previous userType.
                if (bindCardBean != null) {
                    // Only userType is copied from the reply; isBind on this item is left
                    // unchanged.
                    item.userType = bindCardBean.userType;
                }
                // onBound runs only from onSucceed, so the records page opens only after the task
                // reports success.
                openTransRecord(item);
                ToastManager.getInstance().showToast(R.string.succeed_bind_card);
                // Both caches are refreshed so other screens pick up the new binding.
                ShortcutCache.getInstance().refresh(null);
                CardBindCache.getInstance().refresh(null);
            }
        };
        // paramStr is a JSON array holding one object. A cardNo of "123" gives [{"cardId":"123"}].
        HashMap<String, Object> requestParams = new HashMap<>();
        // ticketId comes from TicketIdStore for the adapter's context; isPlatformCard is passed
        // through as the item's text value.
        requestParams.put("ticketId", TicketIdStore.getTicketId(mContext));
        requestParams.put("isPlatformCard", item.isPlatformCard);
        try {
            JSONArray paramsArray = new JSONArray();
            JSONObject paramsObject = new JSONObject();
            // cardId takes the card number; a null cardNo makes JSONObject.put remove the key,
            // which gives [{}].
            paramsObject.put("cardId", item.cardNo);
            paramsArray.put(paramsObject);
            // The array is sent as a string inside the form params, not as nested JSON.
            requestParams.put("paramStr", paramsArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bindCardTask.execute(new RequestParams(requestParams));
    }

    /**
     * The layout must contain these ids with these view types, or the casts fail.
     */
    public class InvoiceCardViewHolder {
        /**
         * Fields are package-private and set once in the constructor; getView only reads them.
         */
        TextView plateNoText;
        TextView cardNameText;
        TextView cardNoText;
        TextView invoiceTitleText;
        /**
         * Visible only for debit cards, in place of the two amount views.
         */
        TextView debitCardTipText;
        TextView invoiceMoneyText;
        TextView invoiceMoneyDescText;
        /**
         * Visible only when a title is linked.
         */
        LinearLayout invoiceInfoLayout;
        /**
         * A TextView acting as the row button; getView replaces its click listener on every bind.
         */
        TextView operateButton;
        /**
         * Visible only while no title is linked.
         */
        TextView invoiceTipText;

        public InvoiceCardViewHolder(View itemView) {
            // Each lookup runs once per inflated row; a missing id leaves the field null, and the
            // matching call in getView then throws.
            plateNoText = (TextView) itemView.findViewById(R.id.tv_plate_no);
            cardNameText = (TextView) itemView.findViewById(R.id.tv_card_name);
            cardNoText = (TextView) itemView.findViewById(R.id.tv_card_number);
            invoiceTitleText = (TextView) itemView.findViewById(R.id.tv_invoice_title);
            debitCardTipText = (TextView) itemView.findViewById(R.id.tv_debit_card_tip);
            invoiceMoneyText = (TextView) itemView.findViewById(R.id.tv_make_invoice_money);
            invoiceMoneyDescText = (TextView) itemView.findViewById(R.id.tv_make_invoice_money_desc);
            invoiceInfoLayout = (LinearLayout) itemView.findViewById(R.id.ll_invoice_info);
            operateButton = (TextView) itemView.findViewById(R.id.tv_operate);
            invoiceTipText = (TextView) itemView.findViewById(R.id.tv_invoice_tip);
        }
    }
}
