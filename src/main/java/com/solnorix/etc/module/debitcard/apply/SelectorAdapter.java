/*
 * Renders each string of the list as a single text row for SelectorActivity, using the context and
 * list held by BaseListAdapter. A row view is inflated only when no recycled view is offered. Its
 * TextView is stored in a SelectorItemHolder tag, so rebinding a recycled row only sets the text.
 */
package com.solnorix.etc.module.debitcard.apply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

class SelectorAdapter extends BaseListAdapter<String> {


    SelectorAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectorItemHolder holder;

        // A recycled convertView already carries its holder, so inflation and lookup happen once
        // per row view.
        if (convertView == null) {
            holder = new SelectorItemHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.common_list_item, null);
            holder.label = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (SelectorItemHolder) convertView.getTag();
        }

        String selector = mList.get(position);
        // The text is set on every call, for new and recycled rows alike.
        holder.label.setText(selector);
        return convertView;
    }


    static class SelectorItemHolder {

        TextView label;
    }
}
