/*
 * Backs a ListView of bank names with a list of strings that the adapter keeps by reference.
 * replaceItems swaps the contents of that same list in place, and the caller must then call
 * notifyDataSetChanged. getView inflates a row only when no recycled view is offered, and stores
 * its TextView in a BankItemHolder tag so later binds skip findViewById.
 */
package com.solnorix.etc.module.debitcard.apply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

public class BankAdapter extends BaseAdapter {

    /**
     * This is the list passed to the constructor, and replaceItems mutates it rather than
     * assigning a new one, so the field can stay final.
     */
    private final List<String> items;
    private final Context context;

    BankAdapter(Context context, List<String> maps) {
        this.context = context;
        this.items = maps;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns an empty string instead of null when there is no list, so a caller casting the
        // result to String always gets a value.
        return items == null ? "" : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null replacement is ignored, so passing null keeps the current rows instead of clearing
     * them.
     */
    public void replaceItems(List<String> l) {
        if (items != null && l != null) {
            items.clear();
            items.addAll(l);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankItemHolder bankItemHolder;
        View view;

        // On first use the row is inflated and its label cached in the tag; a recycled convertView
        // already carries its holder.
        if (convertView == null) {
            bankItemHolder = new BankItemHolder();

            view = LayoutInflater.from(context).inflate(
                    R.layout.list_bank_item_text, null);
            bankItemHolder.label = (TextView) view.findViewById(R.id.textView);

            view.setTag(bankItemHolder);
        } else {
            view = convertView;
            bankItemHolder = (BankItemHolder) convertView.getTag();
        }

        String bankName = items.get(position);
        bankItemHolder.label.setText(bankName);

        // Set on every bind, for new and recycled rows alike.
        view.setBackgroundResource(R.drawable.list_selector);
        return view;
    }

    public static class BankItemHolder {
        private TextView label;
    }
}
