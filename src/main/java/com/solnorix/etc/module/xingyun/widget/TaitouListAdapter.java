/*
 * Shows each XingyunTaitouItem's name and linked-card count in a list row with edit and delete
 * buttons. getView reuses row views through a holder kept in the view tag and stores the row
 * position in each button's tag. The shared click listeners read that position back to find the
 * item. Edit and delete are forwarded only when the adapter's context is a
 * XingyunTaitouListActivity. Edit calls onEditTitleClick directly; delete first asks for
 * confirmation in a dialog, then calls deleteTitle with the item's titleId.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.common.dialog.AlertDialogBuilder;
import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.xingyun.XingyunTaitouListActivity;
import com.solnorix.etc.module.xingyun.beans.XingyunTaitouItem;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

public class TaitouListAdapter extends BaseListAdapter<XingyunTaitouItem> {
    public TaitouListAdapter(Context context, List<XingyunTaitouItem> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        XingyunTaitouItem item = getItem(position);
        TaitouViewHolder holder;
        // A new row is inflated only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_xingyun_taitou_item, null);
            holder = new TaitouViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TaitouViewHolder) convertView.getTag();
            // A recycled view without a holder tag gets a holder built and attached.
            if (holder == null) {
                holder = new  TaitouViewHolder(convertView);
                convertView.setTag(holder);
            }
        }
        // A null item leaves the row unbound, so a recycled view keeps its old content.
        if (item == null) {
            return convertView;
        }

        holder.nameText.setText(item.name);
        // Only the exact string "0" shows the no-linked-card text; any other value is passed as
        // the argument to the linked-card format string.
        if ("0".equals(item.bindCardNum)) {
            holder.linkedCardsText.setText(R.string.text_taitou_no_linked_card);
        } else {
            holder.linkedCardsText.setText(mContext.getString(R.string.text_taitou_linked_card, item.bindCardNum));
        }

        // One listener of each kind is shared by all rows; the position tags set below tell it
        // which row was tapped.
        holder.editButton.setOnClickListener(editClickListener);
        holder.deleteButton.setOnClickListener(deleteClickListener);

        // The tags are reset on every bind because a recycled view may still carry another row's
        // position.
        holder.editButton.setTag(position);
        holder.deleteButton.setTag(position);

        return convertView;
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                // The tag holds the boxed position and is parsed back through its string form. The
                // range check drops positions that are out of range after the list changed.
                final int pos = Integer.parseInt(String.valueOf(v.getTag()));
                if (pos > -1 && pos < getCount()) {
                    XingyunTaitouItem item = getItem(pos);
                    // confirmDelete casts mContext to the list activity, so deletion is only
                    // offered when the adapter is hosted there.
                    if (mContext instanceof XingyunTaitouListActivity) {
                        confirmDelete(item.titleId);
                    }
                }
            }
        }
    };

    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int pos = Integer.parseInt(String.valueOf(v.getTag()));
            if (pos > -1 && pos < getCount()) {
                XingyunTaitouItem item = getItem(pos);
                if (mContext instanceof XingyunTaitouListActivity) {
                    ((XingyunTaitouListActivity) mContext).onEditTitleClick(item);
                }
            }
        }
    };

    /**
     * Shows a cancelable confirmation. Only the right button deletes the title with this id; the
     * left button just dismisses the dialog.
     */
    private void confirmDelete(final String titleId) {
        new AlertDialogBuilder(mContext).cancelable(true).leftText(mContext.getString(R.string.i_thinking))
                .rightText(mContext.getString(R.string.btn_delete_now))
                .message(mContext.getString(R.string.alert_taitou_delete))
                .rightTextColor(R.color.c8_blue_color)
                .onRightClick(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        dialog.dismiss();
                        ((XingyunTaitouListActivity) mContext).deleteTitle(titleId);
                    }
                }).onLeftClick(new AlertDialogBuilder.DialogClickListener() {
            @Override
            public void onClick(AlertDialogBuilder dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Caches the four row views so getView does not look them up on every bind.
     */
    class TaitouViewHolder {
        TextView nameText;
        TextView linkedCardsText;
        TextView editButton;
        TextView deleteButton;

        public TaitouViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.tv_content_taitou);
            linkedCardsText = (TextView) view.findViewById(R.id.tv_linked_cards_desc);
            editButton = (TextView) view.findViewById(R.id.tv_edit_taitou);
            deleteButton = (TextView) view.findViewById(R.id.tv_taitou_delete);
        }
    }
}
