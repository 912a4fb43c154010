/*
 * Shows a popup bubble with an ad's text and an arrow above a bottom tab bar, pointing at one tab.
 * show stores the anchor view and refresh asks a new MBAdManager, built from the AdParams, to load
 * ads, which arrive in onAdDataReady. That sorts them by descending sort, picks one in
 * showByPosition, sets the text, reports exposure and, if not yet showing, positions the popup in
 * showView. Tab positions are 1-based, and ads for the service or mine tab can only be chosen
 * after the matching setter has been called. Service-tab ads already closed are recorded by id and
 * update time in a JSON list in SimpCache under TAG_AD, and isHadShow skips them.
 */
package com.lorvonix.biz.advertisement.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lorvonix.biz.advertisement.AdParams;
import com.lorvonix.biz.advertisement.Advertisement;
import com.lorvonix.biz.advertisement.DefaultAdHandle;
import com.lorvonix.biz.advertisement.IAdView;
import com.lorvonix.biz.advertisement.MBAdManager;
import com.lorvonix.biz.advertisement.R;
import com.lorvonix.biz.advertisement.Utils;
import com.lorvonix.lib.lib_simpcache.CacheEntry;
import com.lorvonix.lib.lib_simpcache.SimpCache;
import com.lorvonix.lib.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdvertisementTabPop extends PopupWindow implements IAdView {
    /**
     * Cache key for the JSON list of id and update-time pairs of service-tab ads already closed.
     */
    private static final String TAG_AD = "TabAdHelper_TAG_AD_AND_TIME";
    /**
     * Popup height in dp.
     */
    private static final int DEFAULT_HEIGHT = 29;
    /**
     * Horizontal padding in dp added to the measured text width for the first and last tab.
     */
    private static final int TAB_MARGIN = 14;

    /**
     * Sentinel for a tab that was never configured; the setters add 1, so a real index never maps
     * to it.
     */
    private static final int NO_POSITION = -1;

    private TextView mTvAd;
    private ImageView mIvArrow;

    private Activity mActivity;
    private Advertisement mCurrentAdvertisement;
    /**
     * Screen width is split equally between this many tabs in showView, so it must be non-zero.
     */
    private int tabSize;
    //显示的tab位置(实体位置+1) 1 默认首页
    private int position = 1;

    //服务页TAB position（实体位置+1）
    private int serviceTabPosition = NO_POSITION;
    //我的TAB position（实体位置+1）
    private int mineTabPosition = NO_POSITION;
    /**
     * Saved by show so that onAdDataReady, which runs after loading, knows where to anchor.
     */
    private View mTargetView;
    private AdParams mAdParams;

    /**
     * @param activity
     * @param tabSize  tab个数
     */
    public AdvertisementTabPop(Activity activity, int tabSize) {
        this.tabSize = tabSize;
        mActivity = activity;
        initView();
    }


    private void initView() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.advertisement_layout_tab_pop, null);
        setContentView(view);
        mTvAd = view.findViewById(R.id.tv_ad);
        mIvArrow = view.findViewById(R.id.iv_arrow);
        setHeight(Utils.dp2px(DEFAULT_HEIGHT));
    }

    @Override
    public void setAdParams(AdParams adParams) {
        mAdParams = adParams;
    }

    @Override
    public MBAdManager getAdManager() {
        // setAdParams must be called before refresh or show, otherwise loading throws here.
        if (mAdParams == null) {
            throw new RuntimeException("AdParams is null , Please set it ");
        }
        // A fresh manager on every call, so nothing is kept between refreshes.
        return new MBAdManager(mAdParams);
    }

    @Override
    public void refresh() {
        getAdManager().loadAdData(this);
    }

    @Override
    public void onAdDataReady(int code, List<Advertisement> list) {
        // Results are dropped when Utils.isActivate rejects the activity.
        if (!Utils.isActivate(mActivity)) {
            return;
        }
        // Code -1 means loading failed; dismiss also reports a close for the ad shown before, if
        // any.
        if (code == -1) {
            //dismiss because error code;
            dismiss();
            return;
        }

        final List<Advertisement> advertisements = list;
        // Sorts the caller's list in place, highest sort first: sort values 2 and 5 give 5 then 2.
        Collections.sort(advertisements, new Comparator<Advertisement>() {
            @Override
            public int compare(Advertisement o1, Advertisement o2) {
                return o2.sort - o1.sort;
            }
        });
        // Cleared so that a null after showByPosition means no ad fits; the following dismiss then
        // reports no close.
        mCurrentAdvertisement = null;
        showByPosition(advertisements, 0);
        if (mCurrentAdvertisement == null) {
            dismiss();
            return;
        }

        mTvAd.setText(mCurrentAdvertisement.description);
        DefaultAdHandle.getInstance().reportView(mCurrentAdvertisement);
        if (!isShowing()) {
            // The popup is placed only on its first show; later refreshes just replace the text
            // without moving it.
            showView(mTargetView);
        }
    }

    public void show(View targetView) {
        mTargetView = targetView;
        refresh();
    }


    /**
     * Walks the sorted ads from index and chooses the first that fits. Code 131 targets the
     * service tab and 133 or 214 the mine tab. Recursion only moves past service ads already
     * shown; an ad for an unconfigured tab ends the search with nothing chosen, even if later ads
     * would fit.
     */
    private void showByPosition(final List<Advertisement> advertisements, final int index) {
        if (advertisements != null && advertisements.size() > index) {
            Advertisement adTemp = advertisements.get(index);
            switch (adTemp.getPositionCode()) {
                case 131:
                    if (serviceTabPosition == NO_POSITION) {
                        return;
                    }
                    if (isHadShow(adTemp)) {
                        showByPosition(advertisements, index + 1);
                        return;
                    }
                    position = serviceTabPosition;
                    //dissmiss 关闭广告 记录已展示
                    setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            close(advertisements.get(index));
                        }
                    });
                    break;
                case 133:
                case 214:
                    if (mineTabPosition == NO_POSITION) {
                        return;
                    }
                    // Mine-tab ads are not checked against the shown list, so they can appear
                    // again.
                    position = mineTabPosition;
                    break;
                // Other codes keep position as it was: 1 on first use, or the tab of the last
                // chosen service or mine ad.
                default:
                    break;
            }
            mCurrentAdvertisement = adTemp;
        }
    }

    /***
     *
     * @return 获取当前的广告
     */
    public Advertisement getCurrentAdvertisement() {
        return mCurrentAdvertisement;
    }


    @Override
    public void dismiss() {
        super.dismiss();
        if (mCurrentAdvertisement != null) {
            //记录广告关闭
            DefaultAdHandle.getInstance().reportClose(mCurrentAdvertisement);
        }
    }

    public void showView(View targetView) {
        // Does nothing when Utils.isActive rejects the activity.
        if (!Utils.isActive(mActivity)) {
            return;
        }
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        // Screen y of the anchor's top; the popup is placed its own height above this.
        int tabTop = location[1];
        // 屏幕宽度
        int screenWidth = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // With a 1080 px screen and 4 tabs each tab is 270 px, so position 3 starts at targetX
        // 540.
        int tabWidth = screenWidth / tabSize;
        int targetX = tabWidth * (position - 1);
        // The first and last tabs are handled apart so the bubble does not run off the screen
        // edge.
        if (position == 1 || position == tabSize) {
            //向tab屏左/右边偏移
            if (position == 1) {//根据箭头位置与目标tab中心位置对其
                RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(mTvAd.getLayoutParams());
                flp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Moves the arrow to the first tab's centre, tabWidth / 2 less tlp.leftMargin:
                // with 270 px tabs that is 135 px less the margin.
                flp.leftMargin = tabWidth / 2 - tlp.leftMargin;
                mIvArrow.setLayoutParams(flp);
                // Measures the text with no limits so the popup width fits its natural size.
                mTvAd.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                setWidth(mTvAd.getMeasuredWidth() + Utils.dp2px(TAB_MARGIN));
            } else if (position == tabSize) {
                mTvAd.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                setWidth(mTvAd.getMeasuredWidth() + Utils.dp2px(TAB_MARGIN));
                // A bubble wider than the last tab keeps the tab's left x, with the arrow pinned
                // tabWidth / 2 - 10 px from its right edge: 125 px for 270 px tabs.
                if (getWidth() > tabWidth) {
                    RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    flp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    flp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    flp.rightMargin = tabWidth / 2 - 10;
                    mIvArrow.setLayoutParams(flp);
                } else {
                    // Otherwise centres the bubble in the last tab: 270 px tab and 200 px popup
                    // add 35.
                    targetX += (tabWidth - getWidth()) / 2;
                }
            }
        } else {
            // Middle tabs: text margins are cleared and the text sits above the arrow, so the
            // popup is exactly the text width.
            RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(mTvAd.getLayoutParams());
            tlp.setMargins(0, 0, 0, 0);
            tlp.addRule(RelativeLayout.ABOVE, R.id.iv_arrow);
            mTvAd.setLayoutParams(tlp);
            mTvAd.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            setWidth(mTvAd.getMeasuredWidth());
            // Centres the bubble on the tab either way: a 330 px popup over a 270 px tab shifts
            // left by 30, a 210 px one shifts right by 30.
            if (getWidth() > tabWidth) {
                targetX -= (getWidth() - tabWidth) / 2;
            } else {
                targetX += (tabWidth - getWidth()) / 2;
            }
        }
        //tabTop-getHeight():弹窗位于tab上方，再下移10
        showAtLocation(targetView, Gravity.NO_GRAVITY, targetX, tabTop - getHeight() + 10);
    }


    /***
     * 判断是否展示过
     * @param advertisement
     * @return
     */
    public boolean isHadShow(Advertisement advertisement) {
        // Reads the closed-ad list; a missing, empty or unparsable cache counts as not shown.
        CacheEntry cache = SimpCache.getInstance().getCache(TAG_AD);

        IdAndTime idAndTime = new IdAndTime
                (advertisement.getId(), advertisement.updateTime);
        if (cache != null && !TextUtils.isEmpty(cache.data)) {
            try {
                List<IdAndTime> idAndTimes = JsonUtils.fromJson(cache.data, new TypeToken<List<IdAndTime>>() {
                }.getType());
                if (!Utils.isEmpty(idAndTimes)) {
                    // Relies on IdAndTime.equals matching both fields, so an ad whose updateTime
                    // changed counts as new.
                    return idAndTimes.contains(idAndTime);
                }
            } catch (Exception e) {

            }
        }
        return false;
    }

    public void setServiceTabPosition(int serviceTabPosition) {
        // Stores the 1-based form: tab index 2 becomes position 3.
        this.serviceTabPosition = serviceTabPosition + 1;
    }

    public void setMineTabPosition(int mineTabPosition) {
        this.mineTabPosition = mineTabPosition + 1;
    }


    /**
     * Appends the ad to the cached closed list; unparsable or empty cached data is removed and the
     * list starts over.
     */
    private void close(final Advertisement advertisement) {
        CacheEntry cache = SimpCache.getInstance().getCache(TAG_AD);
        List<IdAndTime> idAndTimes;
        if (cache == null || TextUtils.isEmpty(cache.data)) {
            idAndTimes = new ArrayList<>();
            idAndTimes.add(new IdAndTime(advertisement.getId(), advertisement.updateTime));
        } else {
            idAndTimes = null;
            try {
                idAndTimes = JsonUtils.fromJson(cache.data, new TypeToken<List<IdAndTime>>() {
                }.getType());
            } catch (Exception e) {

            }
            if (Utils.isEmpty(idAndTimes)) {
                SimpCache.getInstance().removeCache(TAG_AD);
                idAndTimes = new ArrayList<>();
            }
            idAndTimes.add(new IdAndTime(advertisement.getId(), advertisement.updateTime));
        }
        if (idAndTimes.size() > 10) {
            idAndTimes.subList(0, 9);
        }
        // The whole list is written back as JSON each time.
        SimpCache.getInstance().saveCache(TAG_AD, JsonUtils.toJson(idAndTimes));
    }

    /**
     * Entry of the closed list, serialised by JsonUtils; two entries are equal only when id and
     * time both match.
     */
    private static class IdAndTime {

        public IdAndTime(long id, long time) {
            this.id = id;
            this.time = time;
        }

        private long id;
        private long time;

        public long getId() {
            return id;
        }

        public long getTime() {
            return time;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || !(o instanceof IdAndTime)) return false;
            IdAndTime idAndTime = (IdAndTime) o;
            return id == idAndTime.id && time == idAndTime.time;
        }

    }


}
