/*
 * Acts as the listener for its DebitSettleItemView children, so selecting one row clears the
 * others, and reports which row is selected. Each row must have this layout set as its listener
 * and an index equal to its child position.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.solnorix.etc.module.debitcard.bean.BillSettleBean;

public class DebitSettleLinerLayout extends LinearLayout implements DebitSettleItemView.OnNotifyChangeOtherViewListener {

    private BillSettleBean mChoiceBean;

    public DebitSettleLinerLayout(Context context) {
        super(context);
    }

    public DebitSettleLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DebitSettleLinerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DebitSettleLinerLayout(Context context, AttributeSet attrs, int defStyleAttr,
                                  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void notifyOtherView(int exceptIndex) {
        // Counts every child, so exceptIndex is a position among all children; the instanceof
        // check skips children that are not rows.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (exceptIndex != i && getChildAt(i) instanceof DebitSettleItemView) {
                ((DebitSettleItemView) getChildAt(i)).handleSelect(false);
            }

        }
    }

    //是否已选择某种结算方式
    public boolean isSomeChoice() {
        boolean isChoice = false;
        int count = getChildCount();
        // Stops at the first selected row in child order and caches its bean for getChoiceBean.
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof DebitSettleItemView) {
                if (((DebitSettleItemView) view).isSelect()) {
                    isChoice = true;
                    mChoiceBean = ((DebitSettleItemView) view).getSettleBean();
                    break;
                }
            }
        }
        return isChoice;
    }

    //返回已选择具体结算方式
    public BillSettleBean getChoiceBean() {
        return mChoiceBean;
    }
}
