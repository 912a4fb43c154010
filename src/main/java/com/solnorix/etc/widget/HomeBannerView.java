/*
 * Shows a swipeable image banner with a row of dot indicators, fed by a JSON list read from remote
 * config with a single-image default. Dots are built only when there are two or more images. The
 * dot array then drives both the five-second auto-advance and the indicator updates in the
 * page-change listener. The adapter recycles ImageViews between destroyItem and instantiateItem,
 * and a tap opens the item's link, or a default info page when the item has none.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.module.common.H5EntryHelper;
import com.solnorix.etc.module.home.bean.CommonBannerBean;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.image.ImageLoaderHelper;
import com.solnorix.json.GsonHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerView extends LinearLayout {
    private static final String ETC_HOME_APPLY_TOP_BANNER = "etc_home_apply_new_banner";
    /**
     * Passed as the config default; its single item means no dots are built and there is no
     * auto-advance.
     */
    private static final String DEFAULT_IMG_URL = "[{\"imageUrl\":\"https://cdn-one.example/etc/app/icon/etc_home_apply_new_banner.png\"}]";
    // 图片轮播控制
    private Runnable mImageTimerTask;
    /**
     * Pager position of the current image. Position p maps to dot p.
     */
    private int mImageIndex = 0;
    /**
     * One dot per image, or null when there are fewer than two images; while it is null, the timer
     * never posts and indicator updates are skipped.
     */
    private ImageView[] mImageViews;
    private Handler mHandler;   // 处理广告图片轮播
    /**
     * Container that receives the dots; it stays null when inflation returned null, and dots are
     * then created but not shown.
     */
    private ViewGroup mGroup;
    private AdViewPager mBannerPager;   //广告首页轮播
    private ImageCycleAdapter mAdvAdapter;
    private Context mContext;

    public HomeBannerView(Context context) {
        this(context, null);
    }

    /**
     * Order matters: the timer runnable and the pager and dot container must exist before
     * setDefaultResource builds the dots and starts the timer.
     */
    public HomeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mHandler = new Handler();
        createTimerTask();
        init();
        setDefaultResource();
    }

    private void init() {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View contentView = inflater.inflate(R.layout.view_home_banner_content, this, false);
        if (contentView != null) {
            addView(contentView, layoutParams);
            mBannerPager = (AdViewPager) findViewById(R.id.pager_banner);
            mBannerPager.setOnPageChangeListener(new GuidePageChangeListener());
            // Any action other than UP, including move and cancel, cancels the pending tick, and
            // only UP re-arms it. Returning false lets the pager still handle the swipe.
            mBannerPager.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        stopImageTimerTask();
                    } else {
                        startImageTimerTask();
                    }
                    return false;
                }
            });
            mGroup = (ViewGroup) findViewById(R.id.viewGroup);
        }
    }

    private void setDefaultResource() {
        List<CommonBannerBean> imgList = getOnlineBannerImages();
        // With a single image no dots are built, which also keeps the timer from ever posting.
        int length = imgList.size();
        if (length > 1) {
            mImageViews = new ImageView[length];
            for (int i = 0; i < length; i++) {
                ImageView view = new ImageView(mContext);
                mImageViews[i] = view;
                // The first dot starts focused and wide, matching the pager's initial position 0.
                if (i == 0) {
                    mImageViews[i].setLayoutParams(getDotLayoutParams(true));
                    int focusedId = R.drawable.dot_home_focused;
                    mImageViews[i].setBackgroundResource(focusedId);
                    mImageViews[i].setBackgroundDrawable(getResources().getDrawable(focusedId));
                } else {
                    mImageViews[i].setLayoutParams(getDotLayoutParams(false));
                    int normalId = R.drawable.dot_home_normal;
                    mImageViews[i].setBackgroundResource(normalId);
                    mImageViews[i].setBackgroundDrawable(getResources().getDrawable(normalId));
                }
                if (mGroup != null) {
                    mGroup.addView(mImageViews[i]);
                }
            }
        }
        // The adapter is created only once; setImgList keeps the previous items if it is given an
        // empty list.
        if (mAdvAdapter == null) {
            mAdvAdapter = new ImageCycleAdapter(mContext, false);
            mAdvAdapter.setImgList(imgList);
        }
        try {
            if (mBannerPager != null) {
                mBannerPager.setAdapter(mAdvAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mBannerPager != null) {
            // Paging is locked when there is exactly one image.
            if (imgList.size() == 1) {
                mBannerPager.setScroll(false);
            } else {
                mBannerPager.setScroll(true);
            }
        }
        startImageTimerTask();
        mAdvAdapter.notifyDataSetChanged();
    }

    /**
     * A focused dot takes the dimen_15 width and others take dimen_6; both use the dimen_6 height.
     * The margins are raw pixels and are not converted from dp.
     */
    private LayoutParams getDotLayoutParams(boolean isSelect) {
        LayoutParams params = new LayoutParams( LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.setMargins(3, 5,3, 5);
        int selectId = R.dimen.dimen_15;
        int normalId = R.dimen.dimen_6;
        params.width = getResources().getDimensionPixelOffset(isSelect ? selectId : normalId);
        params.height = getResources().getDimensionPixelOffset(R.dimen.dimen_6);
        return params;
    }

    private List<CommonBannerBean> getOnlineBannerImages() {
        // DEFAULT_IMG_URL is passed as the config default, and the parsed result is returned
        // as-is, with no empty-list fallback.
        String imageUrl = ConfigManager.getString(ETC_HOME_APPLY_TOP_BANNER, DEFAULT_IMG_URL);

        List<CommonBannerBean> imageList = GsonHelper.getInstance()
                .fromJson(imageUrl, new TypeToken<List<CommonBannerBean>>() {
                }.getType());
        return imageList;
    }

    private void createTimerTask() {
        mImageTimerTask = new Runnable() {
            public void run() {
                // Wraps from the last page to 0. For example, with 3 dots: 0 → 1 → 2 → 0.
                if (mImageViews != null) {
                    mImageIndex++;
                    if (mImageIndex >= mImageViews.length) {
                        mImageIndex = 0;
                    }
                    if (mBannerPager != null) {
                        mBannerPager.setCurrentItem(mImageIndex);
                    }
                }
            }
        };
    }

    private void startImageTimerTask() {
        // Needs at least two dots. Any pending post is removed first so only one tick is ever
        // queued, and each call restarts the 5000 ms delay.
        if (mImageViews != null && mImageViews.length > 1) {
            stopImageTimerTask();
            mHandler.postDelayed(mImageTimerTask, 5000);
        }
    }

    private void stopImageTimerTask() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mImageTimerTask);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {
            // Idle means the page change has settled, whether it came from a swipe or from the
            // timer, and this queues the next tick.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // 手势滑动结束屏幕时，继续图片轮播
                startImageTimerTask();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            // The adapter has one page per image with no extra edge pages, so pos is used directly
            // as the dot index; the focused dot is widened and every other dot is reset to normal.
            try {

                // The no-dot case leaves the indicators untouched.
                if (mImageViews == null) {
                    return;
                }

                // 设置图片滚动指示记录
                mImageIndex = pos;
                // Pager position p highlights dot p. For example, position 1 focuses the second
                // dot.
                int selectId = pos;
                mImageViews[selectId].setLayoutParams(getDotLayoutParams(true));

                int focusedId = R.drawable.dot_home_focused;
                mImageViews[selectId].setBackgroundResource(focusedId);
                mImageViews[selectId].setBackgroundDrawable(getResources().getDrawable(focusedId));

                for (int i = 0; i < mImageViews.length; i++) {
                    if (selectId != i) {
                        mImageViews[i].setLayoutParams(getDotLayoutParams(false));

                        int normalId = R.drawable.dot_home_normal;
                        mImageViews[i].setBackgroundResource(normalId);
                        mImageViews[i].setBackgroundDrawable(getResources().getDrawable(normalId));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Pages are ImageViews, one per list item. Views removed by destroyItem are cached and reused
     * by instantiateItem, and each reuse binds the click handler and image again.
     */
    static class ImageCycleAdapter extends PagerAdapter {

        private List<CommonBannerBean> mImgList = new ArrayList<>();
        private ArrayList<ImageView> mImageViewCacheList = new ArrayList<>();
        private Context mContext;
        private boolean mIsLocalRes;

        public ImageCycleAdapter(Context context, boolean isLocalRes) {
            this.mContext = context;
            this.mIsLocalRes = isLocalRes;
        }

        /**
         * Only a non-empty list replaces the current items, and those items are copied into the
         * adapter's own list; null or empty input leaves them unchanged.
         */
        public void setImgList(List list) {
            if (mImgList == null) {
                mImgList = new ArrayList<>();
            }
            if (list != null && list.size() > 0) {
                mImgList.clear();
                mImgList.addAll(list);
            }
        }

        @Override
        public int getCount() {
            return mImgList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The key returned by instantiateItem is the view itself, so a page matches only its
            // own view.
            return arg0.equals(arg1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView;
            if (mImageViewCacheList.isEmpty()) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                imageView = mImageViewCacheList.remove(0);
            }
            if (imageView == null) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            try {
                // A reused view is detached first in case it is still attached, because adding a
                // view that already has a parent throws.
                container.removeView(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                container.addView(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The item is captured for the click handler. Every tap is tracked, then opens linkUrl
            // when it is non-empty, and otherwise the default fill-info entry.
            CommonBannerBean dto = mImgList.get(position);
            imageView.setOnClickListener(view -> {
                MbTrackHelper.trackTap("etc_apply_card","click_banner");
                if(dto != null && StringUtils.isNotEmpty(dto.linkUrl)){
                    EtcRouter2.openUrlInCurrent(dto.linkUrl);
                }else{
                    H5EntryHelper.openDefaultFillInfo();
                }
            });
            // Local mode shows only the gray placeholder; otherwise the item's imageUrl is loaded
            // at original size with that placeholder.
            if (mIsLocalRes) {
                imageView.setImageResource(R.drawable.tint_gray_drawable);
            } else {
                ImageLoaderHelper.displayWithOptions(dto.imageUrl, imageView,
                        ImageLoaderHelper.originalSizeOptions(R.drawable.tint_gray_drawable));
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The detached view goes into the cache so the next instantiateItem can reuse it.
            ImageView imageView = (ImageView) object;
            try {
                container.removeView(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mImageViewCacheList.add(imageView);
        }

    }

}
