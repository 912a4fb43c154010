// Stand-in for the host's SwipeMenuListView: a ListView with a pull-down header refresh and a
// load-more footer. Pulling down from the top past a threshold starts the header refresh;
// scrolling to the last row starts the footer load while the footer is enabled; a failed footer
// load can be retried by tapping the footer.
package com.solnorix.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {
    private static final int PULL_THRESHOLD_DP = 60;

    private final TextView header;
    private final TextView footer;
    private HeaderRefreshListener headerListener;
    private FooterRefreshListener footerListener;
    private boolean headerRefreshing;
    private boolean footerLoading;
    private boolean footerFailed;
    private boolean footerEnabled = true;
    private float downY = -1;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, pad, 0, pad);
        header.setText("正在刷新…");
        header.setVisibility(GONE);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, pad, 0, pad);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerFailed) {
                    startFooterLoad();
                }
            }
        });
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        updateFooter();
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (visible > 0 && first + visible >= total && total > getHeaderViewsCount() + getFooterViewsCount()
                        && !footerFailed) {
                    startFooterLoad();
                }
            }
        });
    }

    public void setOnHeaderRefreshListener(HeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(FooterRefreshListener listener) {
        footerListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                float threshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
                if (downY >= 0 && ev.getY() - downY > threshold && atTop()) {
                    startHeaderRefresh();
                }
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    /** Shows the refreshing header and asks the listener to refresh. */
    public void startHeaderRefresh() {
        if (headerRefreshing) {
            return;
        }
        showHeaderRefreshing();
        if (headerListener != null) {
            headerListener.onHeaderRefresh();
        }
    }

    /** Shows the refreshing header without asking the listener. */
    public void showHeaderRefreshing() {
        headerRefreshing = true;
        header.setVisibility(VISIBLE);
    }

    public void stopHeaderRefresh() {
        headerRefreshing = false;
        header.setVisibility(GONE);
    }

    public void onHeaderRefreshComplete() {
        stopHeaderRefresh();
    }

    private void startFooterLoad() {
        if (!footerEnabled || footerLoading || headerRefreshing || footerListener == null) {
            return;
        }
        footerLoading = true;
        footerFailed = false;
        updateFooter();
        footerListener.onFooterRefresh();
    }

    public void setRefreshFooterEnable(boolean enable) {
        footerEnabled = enable;
        footerFailed = false;
        footerLoading = false;
        updateFooter();
    }

    /** The footer load has finished (a failure shown before stays shown). */
    public void stopFooterRefresh() {
        footerLoading = false;
        updateFooter();
    }

    public void onFooterRefreshComplete() {
        stopFooterRefresh();
    }

    public void onFooterLoadComplete() {
        stopFooterRefresh();
    }

    public void onFooterRefreshFailed() {
        footerLoading = false;
        footerFailed = true;
        updateFooter();
    }

    public void showFooterLoadFailed() {
        onFooterRefreshFailed();
    }

    public void onFooterLoadFailed() {
        onFooterRefreshFailed();
    }

    public void resetFooterState() {
        footerLoading = false;
        footerFailed = false;
        updateFooter();
    }

    public void setFootTextViewVisibility(int visibility) {
        footer.setVisibility(visibility);
    }

    private void updateFooter() {
        if (!footerEnabled) {
            footer.setText("没有更多了");
        } else if (footerFailed) {
            footer.setText("加载失败，点击重试");
        } else if (footerLoading) {
            footer.setText("正在加载…");
        } else {
            footer.setText("上拉加载更多");
        }
    }
}
