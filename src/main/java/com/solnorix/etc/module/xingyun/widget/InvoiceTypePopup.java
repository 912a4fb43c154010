/*
 * Drop-down popup that shows invoice type labels in a grid and keeps one of them selected.
 * setTypeItems loads the list once and preselects the first entry. A grid tap updates the
 * selection and its highlight, then notifies the listener. The selected label serves as both
 * display text and key, and the no-limit label counts as no real filter.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;

import java.util.ArrayList;

/**
 * 发票类型弹出窗口
 */

public class InvoiceTypePopup extends BasePopupWindow {

    private GridView gridView;
    private FilterTypeAdapter typeAdapter;
    private ArrayList<String> typeItems;
    private String selectedValue;
    private String displayText;

    public InvoiceTypePopup(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_pop_invoice_type, null);
        setContentView(contentView);
        gridView = (GridView) contentView.findViewById(R.id.gv_data);
        typeAdapter = new FilterTypeAdapter(context, null);
        gridView.setAdapter(typeAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap past the end of typeItems, or before any items are set, is ignored.
                if (null != typeItems && typeItems.size() > position) {
                    displayText = typeItems.get(position);
                    selectedValue = typeItems.get(position);
                    typeAdapter.setSelectedType(selectedValue);
                    if (listener != null) {
                        listener.onItemClick(selectedCode);
                    }
                }
            }
        });
        // A tap on the content view outside the grid also reports selectedCode to the listener,
        // passing through PreventOverFastClickListener.
        contentView.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                if (listener != null) {
                    listener.onItemClick(selectedCode);
                }
            }
        });
    }

    /**
     * Only a call that finds the adapter empty loads items, so later calls keep the existing list
     * and selection. A null or empty list selects nothing.
     */
    public void setTypeItems(ArrayList<String> items) {
        if (typeAdapter != null && typeAdapter.getCount() > 0) {
            return;
        }

        typeItems = items;
        typeAdapter.setItems(typeItems);
        if (null != typeItems && typeItems.size() > 0) {
            displayText = typeItems.get(0);
            selectedValue = typeItems.get(0);
            typeAdapter.setSelectedType(selectedValue);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // If the adapter is empty when shown but typeItems is set, the list is loaded into it
        // again.
        if (null != this.typeAdapter && this.typeAdapter.getCount() == 0 && this.typeItems != null) {
            this.typeAdapter.setItems(typeItems);
        }
    }

    @Override
    public String getDisplayText() {
        // A no-limit selection displays the open-invoice-state label instead; displayText itself
        // is overwritten, so later calls return the replacement directly.
        if (context.getString(R.string.label_filter_no_limit).equals(displayText)) {
            displayText = context.getString(R.string.label_filter_open_invoice_state);
        }
        return displayText;
    }

    @Override
    public Object getKey() {
        return selectedValue;
    }

    @Override
    public boolean isSelectionValid() {
        // Only the no-limit label counts as invalid; any other value, including null before items
        // are set, counts as valid.
        return !context.getString(R.string.label_filter_no_limit).equals(selectedValue);
    }
}
