/*
 * Shows a fixed-height bar that, when tapped, drops a popup list of three card types below itself
 * and reports the chosen type to a listener. The bar inflates its title and arrow icon, then
 * builds the popup content once: a top divider, a fixed-height single-choice ListView backed by
 * FilterAdapter, and a filler that dismisses the popup when tapped. onClick toggles between
 * showPopup and dismissPopup using mIsShowPop, which both methods keep in step with the icon's
 * selected state and arrow animation. Picking a row updates the title and calls onFilterSelected,
 * except the deposit type, which restores the previous check and calls onDepositSelected.
 * setDefaultSelect drives the same click path from code, tagging the row so the click is not
 * tracked.
 */
package com.solnorix.etc.widget.filter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *筛选栏控件.<br>
 *
 * <b>注意：</b>本控件的高度固定为 R.dimen.dimen_44;而宽度是根据父级布局的宽度一致.
 * <p>
 *     Eg: xml:<br>
 *     &lt;android.support.constraint.ConstraintLayout&gt;<br>
 *         &lt;com.solnorix.etc.widget.filter.CardFilterBar/&gt;
 *     &lt;/android.support.constraint.ConstraintLayout&gt;
 * </p>
 */
public class CardFilterBar extends LinearLayout implements View.OnClickListener{


    /**
     *设置默认选中的特殊标记
     */
    public static final String SET_DEFAULT = "set_default";
    /**筛选之后的回调*/
    private onFilterSelectListener mSelectListener;

    private Context mContext;
    private ListView mListView;
    private FilterAdapter mAdapter;
    /**
     * 弹出框
     */
    private PopupWindow mPopup;
    /**
     * 弹出框的内容容器
     */
    private LinearLayout mContainer;
    /**
     * TAB的标题
     */
    private TextView mTitle;
    /**
     * 是否展示PopupWindow
     */
    private boolean mIsShowPop;
    /**
     * True until the first show's delayed refresh runs; that first refresh waits 100 ms instead of
     * the 60 ms used afterwards.
     */
    private boolean mIsFirstShowPop = true;
    /**
     * Position of the last non-deposit pick, restored when the deposit row is tapped; it starts at
     * 0, the prepaid row.
     */
    private int mOldSelect = 0;

    private Animation mRotateDownAnimation;
    private Animation mRotateUpAnimation;
    private ImageView mIcon;
    /**
     * Fixed bar height in pixels from dimen_44, forced in onMeasure and subtracted from the popup
     * height on older API levels.
     */
    private int mHeight;

    public CardFilterBar(Context context) {
        this(context,null);
    }

    public CardFilterBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CardFilterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Passing this with attachToRoot true makes the layout's views direct children of the bar,
        // so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_card_filter_bar,this,true);

        mTitle = findViewById(R.id.tv_card_filter);
        mIcon = findViewById(R.id.iv_card_filter);
        mHeight = getResources().getDimensionPixelSize(R.dimen.dimen_44);

        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);

        initAnimation(context);
        // 设置PopWindow
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        //这条线是排除在ListView之外的。
        View v = new View(context);
        v.setBackgroundResource(R.color.hcb_divider_1);
        mContainer.addView(v);
        // addView gave the divider default LinearLayout params, which is why this cast succeeds
        // and its height can be changed in place before layout.
        LinearLayout.LayoutParams rvParams = (LinearLayout.LayoutParams)v.getLayoutParams();
        rvParams.height = getResources().getDimensionPixelSize(R.dimen.hcb_divider);

        setPopupView(context);
        mPopup = new PopupWindow(context);
        mPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Example for the explicit height below: a 1920 px screen with a 72 px status bar and a
        // 132 px bar gives 1920 - 72 - 132 = 1716 px.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
            //API 22 及以下显式设置高度：屏幕高度减去状态栏和本控件的高度
            mPopup.setHeight(DensityUtils.getScreenSize(mContext).y - DensityUtils.getStatusBarHeight(mContext) - mHeight);
        }
        mPopup.setBackgroundDrawable(new ColorDrawable(0x80000000));
        mPopup.setContentView(mContainer);
        mPopup.setOutsideTouchable(false);

        mTitle.setFocusable(true);
        // The whole bar, not only the title, receives taps and toggles the popup.
        setOnClickListener(this);
    }

    private void initAnimation(Context context) {
        Animation rotateDown = AnimationUtils.loadAnimation(context, R.anim.rotate_anim_down);
        mRotateDownAnimation = rotateDown;
        // Each arrow animation gets the opposite of the fillAfter value loaded from its resource;
        // the up animation is handled the same way below.
        rotateDown.setFillAfter(!rotateDown.getFillAfter());
        Animation rotateUp = AnimationUtils.loadAnimation(context,R.anim.rotate_anim_up);
        mRotateUpAnimation = rotateUp;
        rotateUp.setFillAfter(!rotateUp.getFillAfter());
    }

    private void setPopupView(Context context) {
        mListView = createListView(context);
        int screenWidth = DensityUtils.getScreenSize(context).x;
        int listViewHeight = getResources().getDimensionPixelSize(R.dimen.dimen_145dp);
        // The list is sized to the screen width and a fixed dimen_145dp height, so it does not
        // grow or shrink with the number of rows.
        mContainer.addView(mListView, new LinearLayout.LayoutParams(screenWidth, listViewHeight));
        View view = new View(context);
        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(getResources().
                getDimensionPixelSize(R.dimen.hcb_divider),
                0);
        // Zero height with weight 1 lets this filler take all container height left below the
        // list; taps there reach the container listener and dismiss the popup.
        vParams.weight = 1;
        mContainer.addView(view,vParams);
        mContainer.setClickable(true);
        mContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        });
    }

    public void setSelectListener(onFilterSelectListener selectListener) {
        mSelectListener = selectListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides the measured height with mHeight whatever height spec the parent passes.
        setMeasuredDimension(widthMeasureSpec,mHeight);
    }

    /**
    * 显示PopupWindow
    */
    private void showPopup() {
        // After release() mPopup is null, so showing does nothing.
        if (mPopup == null) {
            dismissPopup();
            return;
        }

        // Prevents a second show while the popup is already visible.
        if (mPopup.isShowing()) {
            return;
        }
        //步骤一：
        this.post(new Runnable() {
            @Override
            public void run() {
                if (mIcon != null && mRotateDownAnimation != null){
                    mIcon.startAnimation(mRotateDownAnimation);
                }
                // mIsShowPop mirrors the popup's visibility for onClick and is also shown as the
                // icon's selected state.
                mIsShowPop = true;
                if (mIcon != null){
                    mIcon.setSelected(mIsShowPop);
                }
                if (CardFilterBar.this == null){
                    return;
                }
                //步骤二：
                PopupWindowCompat.showAsDropDown(mPopup, CardFilterBar.this, 0, 0, Gravity.BOTTOM);
                // The delayed refresh rebinds the visible rows so showUI restyles each by its
                // current checked state; the first show waits longer, 100 ms against 60 ms.
                if (mIsFirstShowPop){
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter != null){
                                mAdapter.notifyDataSetChanged();
                            }
                            mIsFirstShowPop = false;
                        }
                    },100L);
                }else{
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter != null){
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    },60L);
                }
            }
        });
    }

    /**
    * 消失PopupWindow
    */
    private void dismissPopup() {
        if (mPopup == null){
            return;
        }
        // Only a visible popup triggers the up animation and state reset, so repeated dismiss
        // calls do nothing.
        if (mPopup.isShowing()) {
            if (mIcon != null && mRotateUpAnimation != null){
                mIcon.startAnimation(mRotateUpAnimation);
            }
            mIsShowPop = false;
            if (mIcon != null){
                mIcon.setSelected(mIsShowPop);
            }
            mPopup.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 释放资源
     */
    public void release(){
        // Dismissing first resets the icon while mIcon and the animations still exist; after
        // release the bar can no longer show its popup.
        dismissPopup();
        if (mPopup != null) {
            mPopup = null;
        }
        if (mTitle != null){
            mTitle = null;
        }
        if (mIcon != null){
            mIcon.clearAnimation();
            mIcon = null;
        }
        if (mContainer != null){
            // Removing children detaches the divider, list and filler from the container before
            // its reference is dropped.
            mContainer.removeAllViews();
            mContainer = null;
        }
        if (mRotateUpAnimation != null){
            mRotateUpAnimation = null;
        }
        if (mRotateDownAnimation != null){
            mRotateDownAnimation = null;
        }
    }

    @Override
    public void onClick(View view) {
        // The toggle reads mIsShowPop rather than mPopup.isShowing(); opening also sends a tap
        // tracking event, closing does not.
        if (mIsShowPop) {
            dismissPopup();
        } else {
            showPopup();
            MbTrackHelper.trackTapForPrepaidHomeRegion("menu_click", "card_management");
        }
    }

    private ListView createListView(Context context) {
        List<FilterBean> filterBeans = new ArrayList<>();
        // Rows appear as prepaid (type 2), debit (type 1), deposit (type 0), so positions 0, 1 and
        // 2 map to types 2, 1 and 0.
        FilterBean prepaidCard = new FilterBean(context.getString(R.string.prepaid_card), 2);
        FilterBean debitCard = new FilterBean(context.getString(R.string.btn_debit_card), 1);
        FilterBean depositCard = new FilterBean(context.getString(R.string.btn_deposit_card), 0);
        filterBeans.add(prepaidCard);
        filterBeans.add(debitCard);
        filterBeans.add(depositCard);
        ListView listView = new ListView(getContext());
        // Single choice mode makes the list keep one checked position, which performItemClick
        // updates before the item listener runs.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mAdapter = new FilterAdapter(context, filterBeans);
        listView.setAdapter(mAdapter);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.hcb_divider_1)));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.hcb_divider));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                FilterBean item = (FilterBean) mAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                if (view != null) {
                    try {
                        Object tag = view.getTag();
                        // A row tagged by setDefaultSelect has its tag replaced and sends no
                        // tracking event, so only real taps are tracked, each by its type.
                        if (SET_DEFAULT.equals(tag)) {
                            view.setTag("clean");
                        } else {
                            if (item.type == 0) {
                                MbTrackHelper.trackTapForPrepaidHomeRegion("menu_click_deposit", "card_management");
                            } else if (item.type == 2) {
                                MbTrackHelper.trackTapForPrepaidHomeRegion("menu_click_precard", "card_management");
                            } else if (item.type == 1) {
                                MbTrackHelper.trackTapForPrepaidHomeRegion("menu_click_credit", "card_management");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Deposit acts as an action, not a filter: the list already checked it during the
                // click, so the remembered position is checked again and the title stays. Example:
                // after picking debit at position 1, tapping deposit checks position 1 again.
                if (item.type == 0){
                    //恢复上次的选中项
                    listView.setItemChecked(mOldSelect, true);
                    if (mSelectListener != null){
                        mSelectListener.onDepositSelected();
                    }
                } else {
                    // Any other type becomes the remembered position and the bar title.
                    mOldSelect = position;
                    mTitle.setText(item.title);
                    if (mSelectListener != null){
                        mSelectListener.onFilterSelected(item);
                    }
                }
                // Every pick closes the popup, the deposit case included.
                dismissPopup();
            }
        });
        return listView;
    }

    /**
     * 设置默认选中的条目
     * @param enterpriseId 要选中条目的类型
     */
    public void setDefaultSelect(int enterpriseId){
        if (mListView == null){
            return;
        }
        if (mListView.getAdapter() == null){
            return;
        }
        //查找该类型对应的位置
        int currentPos = mAdapter.getCurrentPos(enterpriseId);
        if (currentPos > mListView.getAdapter().getCount() - 1
                || currentPos < 0) {
            return;
        }
        // With no recycled view and no parent a fresh row is inflated, so the tag set on it
        // touches no row on screen.
        View view = mAdapter.getView(currentPos, null, null);
        long itemId = mAdapter.getItemId(currentPos);
        if (view != null) {
            try{
                view.setTag(SET_DEFAULT);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Runs the same choice-mode update and item listener as a real tap, minus tracking;
        // passing the deposit type checks mOldSelect again and calls onDepositSelected.
        mListView.performItemClick(view, currentPos, itemId);
    }


    /**
    *筛选之后的回调
    */
    public interface onFilterSelectListener{
        /**
        * 选中某个条目
            * @param saasEnterpriseShortInfo 选中的筛选条目
        */
        void onFilterSelected(FilterBean saasEnterpriseShortInfo);

        /**
        * 选中储值卡时回调，此时保留原来的选中项
        */
        void onDepositSelected();
    }
}
