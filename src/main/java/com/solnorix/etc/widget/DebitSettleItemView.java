/*
 * Shows one bill settlement option from a BillSettleBean as a row with a title, an optional
 * recommendation mark, tips, cost text and a check image, and lets a tap select it. fillSettleBean
 * copies the bean into the views and the selection flag. handleSelect then keeps the bean's select
 * field, mIsSelect, the check image and the view's selected state in step. After a tap selects the
 * row, the listener gets mIndex so it can clear the other rows.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.etc.module.debitcard.bean.BillSettleBean;
import com.solnorix.etc.utils.DecimalUtils;
import com.solnorix.phantom.plugin.etc.R;

import java.math.BigDecimal;

public class DebitSettleItemView extends RelativeLayout {
    private TextView mTvDebitTitle;//账单结算方式
    private TextView mTvDebitRecommendMark;//商家推荐标识
    private TextView mTvDebitTips;//贴士
    private TextView mTvDebitCostStrategy;//影响费用的政策
    private TextView mTvDebitCostUnit;//计费单位
    private TextView mTvDebitCost;//费用数值
    private ImageView mImgSelect;
    private Context mContext;
    private BillSettleBean mSettleBean;
    private boolean mIsSelect;
    private static final int DIVIDER_1 = 1;
    private OnNotifyChangeOtherViewListener mOnNotifyChangeOtherViewListener;
    /**
     * DebitSettleLinerLayout compares this with child positions, so it must equal this view's
     * index among all children of that layout, not only among settle rows.
     */
    private int mIndex;

    public DebitSettleItemView(Context context) {
        super(context);
        initialize(context);
    }

    public DebitSettleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DebitSettleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public DebitSettleItemView(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }


    private void initialize(Context context) {
        mContext = context;
        View.inflate(context, R.layout.view_debit_settle_item, this);
        mTvDebitTitle = findViewById(R.id.tv_debit_title);
        mTvDebitRecommendMark = findViewById(R.id.tv_debit_recommend_mark);
        mTvDebitTips = findViewById(R.id.tv_debit_tips);
        mTvDebitCostStrategy = findViewById(R.id.tv_debit_cost_strategy);
        mTvDebitCostUnit = findViewById(R.id.tv_debit_cost_unit);
        mTvDebitCost = findViewById(R.id.tv_debit_cost);
        mImgSelect = findViewById(R.id.img_select);

        setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View view) {
                // A selected row ignores further taps, so clicking never deselects it; only
                // handleSelect(false), as sent from the parent for other rows, clears it.
                if (mIsSelect) {
                    return;
                }
                mIsSelect = !mIsSelect;
                handleSelect(mIsSelect);
                // The listener is called only after a select, with mIndex, so the parent clears
                // every other row.
                if (mOnNotifyChangeOtherViewListener != null && mIsSelect) {
                    mOnNotifyChangeOtherViewListener.notifyOtherView(mIndex);
                }
            }
        });
    }

    public void fillSettleBean(BillSettleBean bean) {

        if (bean == null) {
            return;
        }
        mSettleBean = bean;
        mIsSelect = bean.select;
        mTvDebitTitle.setText(bean.titleId);

        // Only status 1 shows the recommendation mark; any other status hides it with GONE, so it
        // takes no space.
        if (bean.status == 1) {
            mTvDebitRecommendMark.setText(bean.statusStrId);
            mTvDebitRecommendMark.setVisibility(VISIBLE);
        } else {
            mTvDebitRecommendMark.setVisibility(GONE);
        }

        mTvDebitTips.setText(bean.tipsId);
        mTvDebitCostStrategy.setText(bean.costStrategyId);
        mTvDebitCostUnit.setText(bean.unitId);

        // The cost goes through DecimalUtils.divide by 1.0 with 2 as the last argument.
        // stripTrailingZeros then drops zeros, so 5.00 shows as 5 and 2.50 as 2.5. toPlainString
        // makes 100.00, which strips to 1E+2, show as 100.
        BigDecimal cost = DecimalUtils.divide(bean.cost, 1.0, 2);
        // 去掉末尾多余的零后显示
        String costStr = cost.stripTrailingZeros().toPlainString();
        mTvDebitCost.setText(String.valueOf(costStr));

        mImgSelect.setVisibility(bean.select ? VISIBLE : GONE);
        // View.setSelected also marks the child views as selected, so selector drawables in the
        // inflated layout follow the choice.
        setSelected(bean.select);
    }


    public void handleSelect(boolean isSelect) {
        // Does nothing until fillSettleBean has stored a bean. After that it writes the flag back
        // into the bean, so getSettleBean and the parent's getChoiceBean see the same choice.
        if (mSettleBean != null) {
            mSettleBean.select = isSelect;
            mIsSelect = isSelect;
            mImgSelect.setVisibility(isSelect ? VISIBLE : GONE);
            setSelected(isSelect);
        }
    }

    //是否处于选中状态
    public boolean isSelect() {
        return mIsSelect;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public BillSettleBean getSettleBean() {
        return mSettleBean;
    }

    //注意同级的改变 除去它的下标
    public interface OnNotifyChangeOtherViewListener {
        void notifyOtherView(int exceptIndex);
    }

    public void setOnNotifyChangeOtherViewListener(OnNotifyChangeOtherViewListener listener) {
        mOnNotifyChangeOtherViewListener = listener;
    }
}
