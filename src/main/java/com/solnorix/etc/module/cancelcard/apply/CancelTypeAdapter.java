/*
 * Backs a selectable list of cancel-type options: each row shows a title, a tip text looked up
 * from the item's serviceType through CancelCardDialogs, and a fee description whose amounts are
 * coloured. Selection lives in each CancelTypeItem's select flag. The row click listener,
 * refreshSelection and getSelectedItem all read or write that flag, and every change is followed
 * by notifyDataSetChanged so the visible rows rebind. A click clears every flag and sets only the
 * clicked row's, so after a click exactly one item is selected.
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.module.cancelcard.bean.CancelTypeItem;
import com.solnorix.etc.module.cancelcard.helper.CancelCardDialogs;
import com.solnorix.etc.widget.NotRepeatRefreshListView;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CancelTypeAdapter extends BaseAdapter {
    /**
     * Holds the list passed to the constructor itself, not a copy, so setItems clears and refills
     * the caller's list.
     */
    private List<CancelTypeItem> items;
    private final Context context;
    /**
     * Matches a run of digits followed by one character from the class, for example "50%" or "30元"
     * inside a fee text; highlightFee colours each match.
     */
    private static Pattern amountPattern = Pattern.compile("[0-9]+[元|%]");

    public CancelTypeAdapter(Context context, List<CancelTypeItem> items) {
        this.context = context;
        // A null list becomes an empty one, so getCount, setItems and refreshSelection never see
        // null.
        this.items = items == null ? new ArrayList<>() : items;
    }

    /**
     * Replaces the contents in place and rebinds; a null or empty argument leaves the adapter
     * empty.
     */
    public void setItems(List<CancelTypeItem> items) {
        this.items.clear();
        if (!CollectionUtils.isEmpty(items)) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first item whose select flag is set, or null when none is set or the list is
     * empty. refreshSelection can leave more than one flag set, and in that case the earliest item
     * wins.
     */
    public CancelTypeItem getSelectedItem() {
        if (items != null) {
            int size = items.size();
            if (size > 0) {
                for (int i = 0; i < items.size(); i++) {
                    CancelTypeItem item = items.get(i);
                    if (item.select) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Recomputes selection from the data: an item is selected only when hasCard is 1 and
     * serviceType is 0, and every other item is deselected. For example, items with (hasCard,
     * serviceType) of (1,0), (0,0) and (1,2) end up true, false and false.
     */
    public void refreshSelection() {
        for (int i = 0; i < items.size(); i++) {
            CancelTypeItem item = items.get(i);
            item.select = item.hasCard == 1
                    && item.serviceType == 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CancelTypeViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cancel_type_list_item, parent, false);
            viewHolder = new CancelTypeViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CancelTypeViewHolder) convertView.getTag();
        }
        // During a measure pass reported by the parent, the view is returned without binding any
        // item data.
        if (parent instanceof NotRepeatRefreshListView) {
            if (((NotRepeatRefreshListView) parent).isOnMeasure()) {
                return convertView;
            }
        }
        if (position < items.size()) {
            final CancelTypeItem cancelItem = items.get(position);
            if (cancelItem == null) {
                return convertView;
            }
            // The listener is set again on every bind, so a recycled view always acts on the item
            // it currently shows, captured here as cancelItem.
            viewHolder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int size = items.size();
                    for (int i = 0; i < size; i++) {
                        items.get(i).select = false;
                    }
                    if (cancelItem != null) {
                        cancelItem.select = true;
                    }
                    notifyDataSetChanged();
                }
            });
            if (cancelItem.select) {
                viewHolder.infoLayout.setSelected(true);
                viewHolder.selectImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.infoLayout.setSelected(false);
                viewHolder.selectImage.setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(cancelItem.serviceTitle)) {
                // The fast-refund title, matched by exact equality with the localized label, is
                // shown as an icon with no text. Other titles are parsed as HTML, and the icon is
                // cleared so a recycled row doesn't keep it. An empty title leaves the view as it
                // was.
                if (context.getString(R.string.label_fast_refund).equals(cancelItem.serviceTitle)) {
                    viewHolder.titleView.setText("");
                    viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_fast_refund, 0, 0, 0);
                } else {
                    viewHolder.titleView.setText(Html.fromHtml(cancelItem.serviceTitle));
                    viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            viewHolder.infoView.setText(Html.fromHtml(context.getResources()
                    .getString(CancelCardDialogs.getRefundTypeTip(cancelItem.serviceType))));
            highlightFee(cancelItem.feeDesc, viewHolder.feeView);
        }
        return convertView;
    }

    /**
     * Wraps desc in a SpannableString and gives each pattern match its own span in color_F43838.
     * An empty desc leaves the fee view's previous text in place.
     */
    private void highlightFee(String desc, TextView feeTextView) {
        if (StringUtils.isNotEmpty(desc)) {
            SpannableString spannableString = new SpannableString(desc);
            Matcher matcher = amountPattern.matcher(spannableString);
            while (matcher.find()) {
                matcher.group();
                int start = matcher.start();
                int end = matcher.end();
                ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().
                        getColor(R.color.color_F43838));
                spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            feeTextView.setText(spannableString);
        }
    }

    /**
     * Caches the row's child views; they are looked up once per inflated view and stored as its
     * tag.
     */
    static class CancelTypeViewHolder {

        TextView titleView;
        TextView infoView;
        TextView feeView;
        LinearLayout infoLayout;
        ImageView selectImage;
        View root;

        CancelTypeViewHolder(View root) {
            this.root = root;
            titleView = (TextView) root.findViewById(R.id.tv_type_title);
            infoView = (TextView) this.root.findViewById(R.id.tv_type_info);
            feeView = (TextView) this.root.findViewById(R.id.tv_fee_info);
            infoLayout = (LinearLayout) this.root.findViewById(R.id.ll_type_info);
            selectImage = (ImageView) this.root.findViewById(R.id.img_select);
        }
    }
}
