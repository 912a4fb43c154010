/*
 * Renders a vertical timeline of card-opening process steps, one NewOpenProcessItem per row: a dot
 * and connecting lines, status text and time, and optional receipt, shipping and failure sections.
 * getCount records the last index in lastIndex, and getView uses it to style the final row, so the
 * count must be queried before rows are bound, as ListView does. Binding a row that carries
 * receipt info also writes the phone and address into CancelCardPrefs. The express-number copy
 * button puts that number on the system clipboard.
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.constanct.DateFormats;
import com.solnorix.etc.module.cancelcard.bean.NewOpenProcessItem;
import com.solnorix.etc.module.cancelcard.helper.CancelCardPrefs;
import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;
import java.util.Date;
import java.util.List;

public class OpenProcessAdapter extends BaseListAdapter<NewOpenProcessItem> {

    /**
     * Index of the last row, set on every getCount call; it is -1 when the list is empty.
     */
    private int lastIndex;
    private ClipboardManager clipboardManager;

    public OpenProcessAdapter(Context context, List<NewOpenProcessItem> list) {
        super(context, list);
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        lastIndex = count - 1;
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OpenProcessViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_open_process, parent, false);
            viewHolder = new OpenProcessViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OpenProcessViewHolder) convertView.getTag();
        }
        if (position < mList.size()) {
            NewOpenProcessItem item = mList.get(position);
            if (item == null) {
                return convertView;
            }
            // The first row has no line above its dot; INVISIBLE keeps the line's layout space.
            viewHolder.topLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

            // With a single row (lastIndex 0) the bottom line's visibility is left untouched.
            // Otherwise the bottom line is hidden only on the last row, and only when that row's
            // status is 6, 7 or 9; a last row with any other status keeps its bottom line.
            if (lastIndex != 0) {
                boolean hideBottomLine = position == lastIndex && isFailStatus(item.status);
                viewHolder.bottomLine.setVisibility(hideBottomLine ? View.INVISIBLE : View.VISIBLE);
            }

            // The dot ring is chosen by first match: the last row with a non-fail status gets the
            // f6a500 ring, any row with status 7 gets the f43838 ring, and everything else gets
            // the 34be6c ring. For example, with three rows of statuses 1, 2 and 6, all three get
            // 34be6c: row 2 is last but has a fail status, and 6 is not 7.
            if (position == lastIndex && !isFailStatus(item.status)) {
                viewHolder.dotView.setBackgroundResource(R.drawable.shape_ring_f6a500_11dp);
            } else if (item.status == 7) {
                viewHolder.dotView.setBackgroundResource(R.drawable.shape_ring_f43838_11dp);
            } else {
                viewHolder.dotView.setBackgroundResource(R.drawable.shape_ring_34be6c_11dp);
            }

            setJoinedText(viewHolder.statusView, item.statusDesc);
            // new Date reads addTime as epoch milliseconds, and the result is formatted with
            // DateFormats.secondFormat.
            setJoinedText(viewHolder.handleTimeView, DateFormats.secondFormat.get().format(new Date(item.addTime)));

            if (item.receiveInfo != null) {
                viewHolder.receiptInfoLayout.setVisibility(View.VISIBLE);
                NewOpenProcessItem.ReceiveInfoBean receiveInfo = item.receiveInfo;
                setJoinedText(viewHolder.receiptNameView, receiveInfo.receiveName);
                setJoinedText(viewHolder.receiptPhoneView, receiveInfo.phone);

                // Area and detail address are concatenated with no separator between them.
                setJoinedText(viewHolder.receiptAddressView, receiveInfo.receiveAreaAddr, receiveInfo.receiveDetailAddr);
                //保存电话
                CancelCardPrefs prefs = CancelCardPrefs.getInstance();
                if (StringUtils.isNotEmpty(receiveInfo.phone)) {
                    prefs.setOpenCardProcessPhone(receiveInfo.phone);
                }
                // 收货地址
                prefs.setReceiverInfo(receiveInfo.receiveName, receiveInfo.receiveAreaAddr, receiveInfo.receiveDetailAddr);
            } else {
                viewHolder.receiptInfoLayout.setVisibility(View.GONE);
            }

            if (item.expressInfo != null) {
                viewHolder.cardInfoLayout.setVisibility(View.VISIBLE);

                // The card number goes through CommonUtils.maskFirstAndLast4 before it is placed
                // in the format string.
                setJoinedText(viewHolder.cardNoView, mContext.getString(R.string.label_format_new_card_no,
                        CommonUtils.maskFirstAndLast4(item.expressInfo.newCardNo)));

                setJoinedText(viewHolder.cardExpressCompanyView,
                        mContext.getString(R.string.label_format_express_company, item.expressInfo.expressCompany));

                final String expressNo = item.expressInfo.expressNumber;
                setJoinedText(viewHolder.cardExpressNoView,
                        mContext.getString(R.string.label_format_express_no, expressNo));

                // The listener captures this row's expressNo and handles the click in
                // onPerformClick. The same number is used as both the clip label and the clip
                // text, and a toast then confirms the copy.
                viewHolder.expressNoCopyView.setOnClickListener(new PreventOverFastClickListener() {
                    @Override
                    public void onPerformClick(View v) {
                        String text = expressNo;
                        ClipData clipData = ClipData.newPlainText(text, text);
                        clipboardManager.setPrimaryClip(clipData);
                        ToastManager.getInstance().show(R.string.toast_express_no_copied);
                    }
                });
            } else {
                viewHolder.cardInfoLayout.setVisibility(View.GONE);
                // Clearing the listener keeps a recycled row from copying a number that belonged
                // to an earlier item.
                viewHolder.expressNoCopyView.setOnClickListener(null);
            }

            // Status 7 shows the failure-reason line. Its text is replaced only when result is
            // non-empty; otherwise the view keeps its current text.
            if (item.status == 7) {
                viewHolder.cardFailReasonView.setVisibility(View.VISIBLE);
                if (StringUtils.isNotEmpty(item.result)) {
                    viewHolder.cardFailReasonView.setText(item.result);
                }
            } else {
                viewHolder.cardFailReasonView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Concatenates the non-empty parts in order and treats null or empty parts as nothing. For
     * example, ("A", null, "B") shows "AB". When the joined result is empty, the view is left
     * unchanged rather than cleared.
     */
    private void setJoinedText(TextView textView, String... texts) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String card : texts) {
            stringBuilder.append(StringUtils.isNotEmpty(card) ? card : "");
        }
        if (StringUtils.isNotEmpty(stringBuilder.toString())) {
            textView.setText(stringBuilder.toString());
        }
    }

    /**
     * Statuses 6, 7 and 9 count as fail for the bottom-line and dot styling in getView.
     */
    private boolean isFailStatus(int status) {
        return status == 7 || status == 6 || status == 9;
    }

    /**
     * Child views of a timeline row, found once per inflated view and kept as its tag.
     */
    static class OpenProcessViewHolder {
        View dotView;
        View topLine;
        View bottomLine;
        TextView statusView;
        TextView handleTimeView;
        RelativeLayout receiptInfoLayout;
        TextView receiptNameView;
        TextView receiptPhoneView;
        TextView receiptAddressView;
        RelativeLayout cardInfoLayout;
        TextView cardNoView;
        TextView cardExpressCompanyView;
        TextView cardExpressNoView;
        TextView expressNoCopyView;
        TextView cardFailReasonView;

        OpenProcessViewHolder(View root) {
            dotView = root.findViewById(R.id.v_timeline_dot);
            topLine = root.findViewById(R.id.v_timeline_top);
            bottomLine = root.findViewById(R.id.v_timeline_bottom);
            statusView = (TextView) root.findViewById(R.id.tv_open_status);
            handleTimeView = (TextView) root.findViewById(R.id.tv_open_handle_time);
            receiptInfoLayout = (RelativeLayout) root.findViewById(R.id.rl_open_receipt_info);
            receiptNameView = (TextView) root.findViewById(R.id.tv_receipt_name);
            receiptPhoneView = (TextView) root.findViewById(R.id.tv_receipt_phone);
            receiptAddressView = (TextView) root.findViewById(R.id.tv_receipt_address);
            cardInfoLayout = (RelativeLayout) root.findViewById(R.id.rl_open_card_info);
            cardNoView = (TextView) root.findViewById(R.id.tv_open_card_no);
            cardExpressCompanyView = (TextView) root.findViewById(R.id.tv_open_card_express_company);
            cardExpressNoView = (TextView) root.findViewById(R.id.tv_open_card_express_no);
            expressNoCopyView = (TextView) root.findViewById(R.id.tv_express_no_copy);
            cardFailReasonView = (TextView) root.findViewById(R.id.tv_open_card_fail_reason);
        }
    }
}
