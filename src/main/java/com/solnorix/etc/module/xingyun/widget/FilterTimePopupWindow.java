/*
 * Popup with a grid of time ranges for filtering invoices. setData stores the list, gives it to
 * the adapter and selects the first entry. A cell tap moves the selection by flipping isSelected
 * on the beans themselves, then calls the DropDownManager with the code last given to
 * setSelectedCode; a click on the content view itself makes the same call.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solnorix.etc.module.xingyun.beans.InvoiceFilterTimeBean;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.ArrayList;

/**
 * 筛选发票-时间区间-弹窗
 *
 */
public class FilterTimePopupWindow extends BasePopupWindow {

    private GridView gridView;
    private FilterTimeAdapter adapter;
    private InvoiceFilterTimeBean selectedBean;
    private ArrayList<InvoiceFilterTimeBean> timeBeans;


    public FilterTimePopupWindow(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View popContentView = LayoutInflater.from(context).inflate(
                R.layout.view_pop_filter_time, null);
        this.setContentView(popContentView);
        gridView = (GridView) popContentView.findViewById(R.id.gv_data);
        adapter = new FilterTimeAdapter(context, null);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the stored list are ignored, so the selection does not change
                // and no callback is made.
                if (timeBeans == null || timeBeans.size() <= position) {
                    return;
                }
                selectPosition(position);
                if (listener != null) {
                    listener.onItemClick(selectedCode);
                }
            }
        });
        popContentView.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View view) {
                if (listener != null) {
                    listener.onItemClick(selectedCode);
                }
            }
        });
    }

    public void setData(ArrayList<InvoiceFilterTimeBean> dataList) {
        this.timeBeans = dataList;
        adapter.setItems(dataList);
        // Selecting index 0 means a non-empty list always opens with its first entry chosen, while
        // an empty or null list leaves the previous selection in place.
        selectPosition(0);
    }

    /**
     * 取消之前的选中项，选中当前位置
     */
    public void selectPosition(int position) {
        // The previous bean's flag is cleared before the new one is set and the grid redrawn; for
        // a list of three, position 2 is taken, while 3 or -1 change nothing.
        if (CollectionUtils.isEmpty(timeBeans) || position < 0 || position >= timeBeans.size()) {
            return;
        }
        if (selectedBean != null) {
            selectedBean.isSelected = false;
        }
        selectedBean = timeBeans.get(position);
        selectedBean.isSelected = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {

        super.showAtLocation(parent, gravity, x, y);

        adapter.setItems(timeBeans);
    }

    @Override
    public String getDisplayText() {
        if (selectedBean == null) {
            return "";
        }
        return selectedBean.value;
    }

    @Override
    public Object getKey() {
        if (selectedBean == null) {
            return "";
        }
        return selectedBean.key;
    }

    @Override
    public boolean isSelectionValid() {
        // A selection counts as valid only when a bean is chosen and its key is non-empty; getKey
        // and getDisplayText return an empty string when no bean is chosen.
        return selectedBean != null && !TextUtils.isEmpty(selectedBean.key);
    }
}
