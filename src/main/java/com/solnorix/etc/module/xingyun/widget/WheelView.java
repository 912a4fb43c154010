/*
 * A vertical picker built on ScrollView: a LinearLayout of 45dp text rows is padded with offset
 * blank rows at each end so the first and last real entries can reach the centre slot, and the
 * view is 2*offset+1 rows tall. While scrolling, onScrollChanged highlights the row nearest the
 * centre. On touch release, a runnable polls getScrollY every scrollDelay milliseconds until two
 * readings match, then snaps to the nearest row, stores selectedPosition and calls the listener.
 * selectedPosition indexes the padded list, and getSelectedIndex subtracts offset to give the
 * caller's index.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件
 */
public class WheelView extends ScrollView {
    public static final String TAG = WheelView.class.getSimpleName();
    private Context context;
    private LinearLayout container;

    private List<String> items;
    private OnWheelItemSelectedListener listener;

    /**
     * Call setOffset before setItems, since the padding and the view height are computed from it
     * there.
     */
    private int offset = 1;     // 滚动偏移条目数
    /**
     * Index into the padded list; with the default offset of 1, position 1 is the first real
     * entry.
     */
    private int selectedPosition = 1; // 当前选择
    private int scrollDelay = 50;     // 滚动延时

    /**
     * Stays 0 until setItems builds the rows, and highlightSelected and the scroll checker divide
     * by it, so items must be set before the view can scroll.
     */
    private int itemHeight = 0;
    private int[] linePositions;
    /**
     * When false, onTouchEvent swallows every touch so the wheel cannot be dragged, though
     * setSelection can still scroll it.
     */
    private boolean scrollEnabled = true;

    private int itemTextSize = 15;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private List<String> getItems() {
        return items;
    }

    /**
     * @param items 条目
     */
    public void setItems(List<String> items) {
        // The caller's list is copied, then offset blanks are added at each end, so ["A","B"] with
        // offset 1 becomes ["","A","B",""], and the rows are rebuilt.
        if (null == this.items) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);

        // 前面后面补全 offset 个条目
        for (int i = 0; i < offset; i++) {
            this.items.add(0, "");
            this.items.add("");
        }

        buildItemViews();
    }

    public int getOffset() {
        return offset;
    }

    /**
     * @param offset 偏移量
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    private void initView(Context context) {
        this.context = context;
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);

        addView(container);
        scrollChecker = new Runnable() {
            @Override
            public void run() {
                int scrollY = getScrollY();
                // Equal readings one delay apart mean scrolling has stopped; otherwise the reading
                // is stored and the check reposts itself.
                if (lastScrollY - scrollY == 0) {
                    // With itemHeight 90 and lastScrollY 130, the remainder is 40 and the quotient
                    // 1; 40 is not past half of 90, so the wheel snaps back to 90 and
                    // selectedPosition becomes 2. At 150 the remainder 60 is past half, so it
                    // snaps on to 180 and the position becomes 3.
                    final int remainder = lastScrollY % itemHeight;
                    final int quotient = lastScrollY / itemHeight;
                    if (remainder == 0) {
                        selectedPosition = quotient + offset;
                        notifySelectionChanged();
                    } else {
                        // The listener is called as soon as the smooth scroll starts, not when it
                        // ends.
                        WheelView.this.post(new Runnable() {
                            @Override
                            public void run() {
                                if (remainder > itemHeight / 2) {
                                    smoothScrollTo(0,
                                            lastScrollY - remainder + itemHeight);
                                    selectedPosition = quotient + offset + 1;
                                    notifySelectionChanged();
                                } else {
                                    smoothScrollTo(0, lastScrollY - remainder);
                                    selectedPosition = quotient + offset;
                                    notifySelectionChanged();
                                }
                            }
                        });
                    }

                } else {
                    lastScrollY = getScrollY();
                    postDelayed(scrollChecker, scrollDelay);
                }
            }
        };

    }

    private int lastScrollY;
    private Runnable scrollChecker;

    /**
     * 启动滚动检测
     */
    public void startScrollCheck() {
        lastScrollY = getScrollY();
        postDelayed(scrollChecker, scrollDelay);
    }

    private void buildItemViews() {
        int visibleCount = offset * 2 + 1;

        itemHeight = dpToPx(45);
        // The container, and then this view's own params, are set to exactly visibleCount rows;
        // for the three parent types handled, the width (and the LinearLayout weight) is kept,
        // while params of any other type are left unchanged.
        container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight * visibleCount));

        // 当前 View 为 LinearLayout.LayoutParams
        if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
            setLayoutParams(new LinearLayout.LayoutParams(lp.width, itemHeight * visibleCount, lp.weight));
        }
        // 当前 View 为 RelativeLayout.LayoutParams
        else if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            setLayoutParams(new RelativeLayout.LayoutParams(lp.width, itemHeight * visibleCount));
        }
        // 当前 View 为 FrameLayout.LayoutParams
        else if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            setLayoutParams(new FrameLayout.LayoutParams(lp.width, itemHeight * visibleCount));
        }
        container.removeAllViews();
        for (String item : items) {
            container.addView(createItemView(item));
        }
        // Highlighting position 0 marks the row at index offset, the first real entry, matching
        // the view before any scroll.
        highlightSelected(0);
    }

    /**
     * 设置是否可以滑动
     */
    public void setIsScroll(boolean isScroll) {
        scrollEnabled = isScroll;
    }

    private TextView createItemView(String item) {
        TextView itemView = new TextView(context);
        // Row height must match itemHeight, since the snap and highlight arithmetic assumes every
        // row is exactly that tall.
        itemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(45)));
        itemView.setSingleLine(true);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize);
        itemView.setText(item);
        itemView.setGravity(Gravity.CENTER);
        return itemView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        highlightSelected(t);
    }

    /**
     * Uses the same rounding as the snap: with itemHeight 90, y 150 gives divided 1 and remainder
     * 60, which is past half, so row 3 is styled at 15sp in color_AC1 and every other row at 13sp
     * grey.
     */
    private void highlightSelected(int y) {
        TextView childView;
        int newSelected = y / itemHeight + offset;
        int remainder = y % itemHeight;
        int divided = y / itemHeight;
        if (remainder == 0) {
            newSelected = divided + offset;
        } else {
            if (remainder > itemHeight / 2) {
                newSelected = divided + offset + 1;
            }
        }
        int childCount = container.getChildCount();
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            childView = (TextView) container.getChildAt(childIndex);
            if (null == childView) {
                return;
            }
            if (newSelected == childIndex) {
                childView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                childView.setTextColor(AppContext.getContext().getResources().getColor(R.color.color_AC1));
            } else {
                childView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                childView.setTextColor(Color.parseColor("#92979E"));
            }
        }
    }

    /**
     * 获取选中区域上下两条分割线的位置
     */
    private int[] getLinePositions() {
        // Computed once and cached: with itemHeight 90 and offset 1, the lines sit at 90 and 180,
        // bounding the centre row; later changes to offset or itemHeight do not move them.
        if (linePositions == null) {
            linePositions = new int[2];
            linePositions[0] = itemHeight * offset;
            linePositions[1] = itemHeight * (offset + 1);
        }
        return linePositions;
    }

    private int viewWidth;

    /**
     * Any drawable passed in is discarded and replaced by one that only draws the two divider
     * lines with a 1dp paint built once; viewWidth falls back to the measured width until
     * onSizeChanged records one.
     */
    @Override
    public void setBackground(Drawable background) {

        final int defalutWidth = getMeasuredWidth();

        if (viewWidth == 0) {
            viewWidth = defalutWidth;
        }

        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(Color.parseColor("#DFDFDF"));
            linePaint.setStrokeWidth(dpToPx(1));

        }

        background = new Drawable() {
            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter cf) {

            }

            @Override
            public void draw(Canvas canvas) {
                canvas.drawLine(0, getLinePositions()[0], viewWidth, getLinePositions()[0],
                        linePaint);
                canvas.drawLine(0, getLinePositions()[1], viewWidth, getLinePositions()[1],
                        linePaint);
            }
        };

        super.setBackground(background);
    }

    private Paint linePaint;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        setBackground(null);
    }

    private void notifySelectionChanged() {
        if (null != listener) {
            // Reports the unpadded index together with the text taken from the padded list.
            listener.onItemSelected(getSelectedIndex(), items.get(selectedPosition));
        }
    }

    /**
     * @param position 选择条目的位置
     */
    public void setSelection(final int position) {
        // position is an index in the caller's list; scrolling by position rows puts padded row
        // position+offset in the centre, so position 2 with itemHeight 90 scrolls to 180. Posting
        // defers the scroll to a later pass of the message queue, and the listener is not called.
        this.selectedPosition = offset + position;
        WheelView.this.post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, position * itemHeight);
            }
        });
    }

    /**
     * @param item 选择条目的文字内容
     */
    public void setSelection(String item) {
        // The first entry equal to the text wins; empty text returns early, so the padding blanks
        // are never matched, and unknown text changes nothing.
        if (TextUtils.isEmpty(item) || null == items || items.isEmpty()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (item.equals(items.get(i))) {
                if ((i - offset) >= 0) {
                    setSelection(i - offset);
                }
                return;
            }
        }
    }

    public String getSelectedItem() {
        return items.get(selectedPosition);
    }

    public int getSelectedIndex() {
        return selectedPosition - offset;
    }

    @Override
    public void fling(int velocityY) {
        // Fling speed is cut to a third, so 3000 px/s becomes 1000 px/s and the wheel travels less
        // after a swipe.
        super.fling(velocityY / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            startScrollCheck();
        }
        return super.onTouchEvent(ev);
    }

    public void setWheelViewListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * dp 转换为 px
     */
    private int dpToPx(float dp) {
        float density = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before truncating rounds to the nearest pixel: 45dp at density 1.5 is 67.5,
        // giving 68 px.
        return (int) ((dp * density) + 0.5f);

    }

    public interface OnWheelItemSelectedListener {
        /**
         * @param position 选择条目的位置
         * @param item     选择条目文字
         */
        void onItemSelected(int position, String item);
    }

    /**
     * @param textSize 条目文字的大小
     */
    public void setItemTextSize(int textSize) {
        itemTextSize = textSize;
    }
}
