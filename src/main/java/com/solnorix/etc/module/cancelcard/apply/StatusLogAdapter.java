/*
 * Renders a vertical timeline of status log entries, one StatusBean per row, with a dot icon,
 * connecting lines, status text, optional tips and an optional time. getCount stores the last
 * index for getView to use. Each row's line colours come from isBlueStatus() on its own item and
 * on the previous item, so the connector above a row takes the colour of the step before it.
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.etc.constanct.DateFormats;
import com.solnorix.etc.module.cancelcard.bean.StatusBean;
import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.utils.DialogUtils;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;
import java.util.Date;
import java.util.List;

public class StatusLogAdapter extends BaseListAdapter<StatusBean> {

    /**
     * Last row index, refreshed on every getCount call; it is -1 for an empty list.
     */
    private int lastIndex;

    public StatusLogAdapter(Context context, List<StatusBean> list) {
        super(context, list);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        lastIndex = count - 1;
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StatusLogViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_success_log, parent, false);
            viewHolder = new StatusLogViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StatusLogViewHolder) convertView.getTag();
        }
        if (position < mList.size()) {
            StatusBean item = mList.get(position);
            if (item == null) {
                return convertView;
            }
            viewHolder.topLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            // This is skipped for a single row, whose bottom line keeps whatever visibility it
            // had; otherwise only the last row hides its bottom line.
            if (lastIndex != 0) {
                boolean hideBottomLine = position == lastIndex;
                viewHolder.bottomLine.setVisibility(hideBottomLine ? View.INVISIBLE : View.VISIBLE);
            }

            // Blue-status items get the success icon and color_457DFF lines, and all others get
            // the process icon and color_DDDDDD lines.
            int colorId = item.isBlueStatus() ? R.color.color_457DFF : R.color.color_DDDDDD;
            viewHolder.dotImage.setImageResource(item.isBlueStatus()?
                            R.drawable.ic_status_success : R.drawable.ic_status_process);
            viewHolder.topLine.setBackgroundResource(colorId);
            viewHolder.bottomLine.setBackgroundResource(colorId);

            // The top line is then recoloured from the previous item. For example, with items
            // blue, blue, grey, row 2's top line is blue from row 1 and its bottom line is grey.
            if (position > 0) {
                StatusBean previousItem = mList.get(position - 1);
                int previousColorId = previousItem.isBlueStatus() ? R.color.color_457DFF : R.color.color_DDDDDD;
                viewHolder.topLine.setBackgroundResource(previousColorId);
            }

            if (TextUtils.isEmpty(item.status)) {
                viewHolder.statusView.setVisibility(View.GONE);
            } else {
                viewHolder.statusView.setVisibility(View.VISIBLE);
                // Literal backslash-n pairs in the status text are turned into real line breaks
                // before display.
                DialogUtils.setTextOrEmpty(item.status.replace("\\n", "\n"), viewHolder.statusView);
            }

            // The tips show subStatus and subDescription joined by a full-width colon when both
            // are non-blank, or whichever one is non-blank. Visibility is decided with isEmpty but
            // the parts are added with isNotBlank, so whitespace-only values make the view visible
            // with empty text.
            if (TextUtils.isEmpty(item.subStatus) && TextUtils.isEmpty(item.subDescription)) {
                viewHolder.tipsView.setVisibility(View.GONE);
            } else {
                viewHolder.tipsView.setVisibility(View.VISIBLE);

                StringBuilder stringBuilder = new StringBuilder();
                if (StringUtils.isNotBlank(item.subStatus)) {
                    stringBuilder.append(item.subStatus);
                }
                if (StringUtils.isNotBlank(item.subStatus) && StringUtils.isNotBlank(item.subDescription)) {
                    stringBuilder.append("：");
                }
                if (StringUtils.isNotBlank(item.subDescription)) {
                    stringBuilder.append(item.subDescription.replace("\\n", "\n"));
                }
                DialogUtils.setTextOrEmpty(stringBuilder.toString(), viewHolder.tipsView);
            }

            // A date of zero or less hides the time. Otherwise the date is read as epoch
            // milliseconds and formatted with DateFormats.minuteFormat.
            if (item.date <= 0) {
                viewHolder.timeView.setVisibility(View.GONE);
            } else {
                viewHolder.timeView.setVisibility(View.VISIBLE);
                DialogUtils.setTextOrEmpty(DateFormats.minuteFormat.get().format(new Date(item.date)), viewHolder.timeView);
            }
        }
        return convertView;
    }

    static class StatusLogViewHolder {
        ImageView dotImage;
        View topLine;
        View bottomLine;
        TextView statusView;
        TextView tipsView;
        TextView timeView;

        StatusLogViewHolder(View root) {
            dotImage = (ImageView) root.findViewById(R.id.v_timeline_dot);
            topLine = root.findViewById(R.id.v_timeline_top);
            bottomLine = root.findViewById(R.id.v_timeline_bottom);
            statusView = (TextView) root.findViewById(R.id.tv_open_status);
            tipsView = (TextView) root.findViewById(R.id.tv_status_tips);
            timeView = (TextView) root.findViewById(R.id.tv_status_time);
        }
    }
}
