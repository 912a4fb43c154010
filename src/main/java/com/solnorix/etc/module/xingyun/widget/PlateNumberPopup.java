/*
 * Shows a popup list of cards by plate number for filtering, where the first row stands for no
 * specific plate. setCards stores the list and hands it to a PlateListAdapter. Tapping a row
 * records the chosen plate text and card, highlights the row in the adapter and notifies the
 * listener held by the base class. getDisplayText, getKey and isSelectionValid expose that choice
 * to the caller; a selection is valid only when a real card other than the first row is chosen.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solnorix.etc.module.xingyun.beans.InvoiceMainCardItem;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;

import java.util.ArrayList;

public class PlateNumberPopup extends BasePopupWindow {

    private ListView plateListView;
    private ArrayList<InvoiceMainCardItem> cards;
    private PlateListAdapter plateAdapter;
    private String selectedPlate;
    /**
     * Null means the first-row label is chosen rather than a card.
     */
    private InvoiceMainCardItem selectedCard;

    public PlateNumberPopup(Context context) {
        super(context);

        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_pop_plate_number, null);
        this.setContentView(view);

        plateListView = (ListView) view.findViewById(R.id.lv_data);
        plateAdapter = new PlateListAdapter(context, null);
        plateListView.setAdapter(plateAdapter);

        plateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignores taps before setCards has run, or on a position beyond the list.
                if (cards == null || cards.size() <= i) {
                    return;
                }

                // Row 0 is the label entry, so the label string is shown and no card is kept.
                if (i == 0) {
                    selectedPlate = context.getString(R.string.label_filter_plate);
                    selectedCard = null;
                } else {
                    selectedPlate = cards.get(i).plateNumber;
                    selectedCard = cards.get(i);
                }

                plateAdapter.setSelectedItem(selectedCard);

                if (listener != null) {
                    listener.onItemClick(selectedCode);
                }
            }
        });

        // A tap on the content view outside the list rows also notifies the listener.
        view.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                if (listener != null) {
                    listener.onItemClick(selectedCode);
                }
            }
        });
    }

    /**
     * A non-empty list resets the choice to the first-row label; a null or empty list keeps the
     * previous choice.
     */
    public void setCards(ArrayList<InvoiceMainCardItem> cards) {
        this.cards = cards;
        plateAdapter.setItems(cards);

        // 默认选中第一个
        if (cards != null && cards.size() > 0) {
            selectedPlate = context.getString(R.string.label_filter_plate);
            selectedCard = null;
            plateAdapter.setSelectedItem(cards.get(0));
        }
    }

    @Override
    public void showAtLocation(View view, int location, int x, int y) {
        super.showAtLocation(view, location, x, y);

        // The cards are set again on every show, so the adapter displays the current list.
        plateAdapter.setItems(cards);
    }

    /**
     * 获取显示在按钮上的文字
     */
    @Override
    public String getDisplayText() {
        return selectedPlate;
    }

    /**
     * 获取key（view的选中item,如车牌下面适用）
     */
    @Override
    public Object getKey() {
        return selectedCard;
    }

    @Override
    public boolean isSelectionValid() {
        return selectedCard != null;
    }

}
