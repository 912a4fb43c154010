/*
 * Positions the header and content by vertical translation instead of by layout, and moveTo is the
 * one place that sets both, keeping the header's bottom edge on the content's top edge. Touch
 * handling runs in two stages. onInterceptTouchEvent decides when a downward drag begins, then
 * onTouchEvent follows that drag and on release either calls startRefresh or falls back through
 * refreshComplete. mRefreshing blocks new drags while a refresh runs. A header that implements
 * OnPullListener is told the pull fraction and each change of state.
 */
package com.solnorix.etc.widget.pullrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-down-to-refresh container around one content view. The header sits above the content and
 * is revealed as the content is dragged down; letting go past the header's height starts a
 * refresh, which lasts until refreshComplete().
 */
public class PullRefreshLayout extends FrameLayout {
    private View mHeader;
    private View mContent;
    private OnRefreshListener mRefreshListener;
    private boolean mRefreshing;
    private boolean mLoadMoreEnable = true;
    private int mHeaderShowGravity;
    private float mDownY;
    private boolean mDragging;
    /**
     * The platform's scaled minimum travel before a move counts as a drag.
     */
    private final int mTouchSlop;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        // Index 0 puts the header first among the children, and content() skips it when it picks
        // the content view.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
    }

    public void setHeaderShowGravity(int gravity) {
        mHeaderShowGravity = gravity;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void autoRefresh() {
        if (mRefreshing) {
            return;
        }
        startRefresh();
    }

    public void refreshComplete() {
        mRefreshing = false;
        moveTo(0);
        if (mHeader instanceof OnPullListener) {
            ((OnPullListener) mHeader).onPullFinish();
            ((OnPullListener) mHeader).onPullReset();
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        // The header is held fully shown, at its own height, for as long as the refresh lasts.
        moveTo(headerHeight());
        if (mHeader instanceof OnPullListener) {
            ((OnPullListener) mHeader).onPullChange(1.0f);
            ((OnPullListener) mHeader).onPullHolding();
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    private View content() {
        // The content view is looked up once and cached: it is the first child that is not the
        // header. The lookup repeats while no such child exists.
        if (mContent == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != mHeader) {
                    mContent = getChildAt(i);
                    break;
                }
            }
        }
        return mContent;
    }

    private int headerHeight() {
        // The floor of 1 keeps the pull fraction in onTouchEvent from dividing by zero before the
        // header has been measured.
        return mHeader == null ? 0 : Math.max(mHeader.getHeight(), 1);
    }

    private void moveTo(float offset) {
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (mHeader != null) {
            // At offset 0 the header sits exactly its own height above the top; at an offset equal
            // to its height it is fully shown.
            mHeader.setTranslationY(offset - mHeader.getHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-hides the header using its height after this layout pass, but never while a drag or a
        // refresh is positioning it.
        if (mHeader != null && !mRefreshing && !mDragging) {
            mHeader.setTranslationY(-mHeader.getHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        // No drag is tracked during a refresh, or until both a header and a content view exist.
        if (mRefreshing || content == null || mHeader == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only when the finger has moved down by more than the slop and the
                // content cannot scroll further up. For example, with a slop of 16, moving 20 px
                // down on a list that is at its top starts a drag.
                if (ev.getY() - mDownY > mTouchSlop && !content.canScrollVertically(-1)) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        // The content follows at half the finger's travel and never goes above 0. For example, a
        // 300 px pull gives an offset of 150, which is past the threshold for a 120 px header; a
        // 200 px pull gives 100, a fraction of about 0.83, and is released without a refresh.
        float offset = Math.max(0, (ev.getY() - mDownY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(offset);
                if (mHeader instanceof OnPullListener) {
                    ((OnPullListener) mHeader).onPullChange(offset / headerHeight());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (offset >= headerHeight()) {
                    startRefresh();
                } else {
                    refreshComplete();
                }
                return true;
            default:
                return true;
        }
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoading();
    }

    public interface OnPullListener {
        void onPullChange(float pullPercent);

        void onPullHolding();

        void onPullHoldTrigger();

        void onPullHoldUnTrigger();

        void onPullFinish();

        void onPullReset();
    }
}
