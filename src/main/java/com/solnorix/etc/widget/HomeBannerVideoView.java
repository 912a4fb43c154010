/*
 * Shows a paged banner whose items may be images or videos, and advances it every five seconds
 * while no video is playing. The items come as JSON from a stored preference, or from a built-in
 * two-item list when that yields nothing. A Handler runnable moves the pager one step; touch
 * release, the pager's idle-scroll callback and the video stop event re-arm the timer, while touch
 * down and video start cancel it. While a video plays, the adapter listener's play-event callback
 * locks paging and shows a mute toggle; selecting another page pauses that video, rebinds the
 * pager and restores the volume.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.module.cancelcard.helper.CancelCardPrefs;
import com.solnorix.etc.module.home.bean.CommonBannerBean;
import com.solnorix.etc.module.home.ui.EtcVideoViewNew;
import com.solnorix.json.GsonHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerVideoView extends LinearLayout {

    public static final String TAG = "tag_video_banner";

    /**
     * Fallback list used when the stored preference yields no items: an image entry followed by an
     * entry that carries a video URL and its cover image.
     */
    private static final String DEFAULT_IMG_URL = "[{\"imageUrl\":\"https://cdn-one.example/etc/app/icon/etc_home_apply_new_banner.png\",\"linkUrl\":\"\",\"sourceType\":\"0\",\"videoCoverUrl\":\"\",\"videoUrl\":\"\"},{\"imageUrl\":\"\",\"linkUrl\":\"\",\"sourceType\":\"1\",\"videoCoverUrl\":\"https://cdn-one.example/etc/app/bg/etc_home_apply_video_cover.png\",\"videoUrl\":\"https://cdn-two.example/files/static/video/etc/front_end/etc_open_card_guide.mp4\"}]";

    // 图片轮播控制
    private Runnable mImageTimerTask;
    /**
     * Pager position of the current item, counted from 1: real items sit at positions 1..size, and
     * onPageSelected skips positions 0 and size+1.
     */
    private int mImageIndex = 1;
    private AdViewPager mBannerPager;   //广告首页轮播
    private TextView mTvPageIndex;      //轮播：当前页数/总页数
    // 播放相关
    private Handler mHandler;   // 处理广告图片轮播
    private Context mContext;
    private HomeBannerVideoAdapterListener mAdapterListener;
    private List<CommonBannerBean> mBannerSourceList = new ArrayList<>();
    /**
     * Set by the play-event callback; onPageSelected pauses it and release destroys it.
     */
    private EtcVideoViewNew mCurPlayVideoView;  //当前正在播放的view
    private ImageView mIvSilentMode;    //是否开启静音
    private AudioManager mAudioManage; //音频管理器
    /**
     * Stream volume saved when muting so that unmuting can write it back; only setSilentMode(true)
     * writes it.
     */
    private int curVolume;  //当前音量
    private boolean silentMode = false; //false为音量，true为静音
    /**
     * True from a video start event until the next real page selection; while it is true, touch
     * release does not re-arm the auto-advance timer.
     */
    private boolean mHasPlay = false;   //视频已开始播放

    private OnBannerSwitchListener mBannerSwitchListener;

    public HomeBannerVideoView(Context context) {
        this(context, null);
    }

    /**
     * Order matters: the timer runnable must exist before setDefaultResource starts it, and init
     * must have looked up the pager, counter text and mute icon before setDefaultResource binds
     * them.
     */
    public HomeBannerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mHandler = new Handler();
        createTimerTask();
        init();
        setDefaultResource();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            stopImageTimerTask();
            AppLog.debug("tag_video_banner", "dispatchTouchEvent--ACTION_DOWN");
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (!mHasPlay) {
                startImageTimerTask();
            }
            AppLog.debug("tag_video_banner", "dispatchTouchEvent--ACTION_UP || ACTION_CANCEL");
        }
        return super.dispatchTouchEvent(ev);
    }

    private void init() {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Inflated with attachToRoot false and then added explicitly, so the MATCH_PARENT x
        // WRAP_CONTENT params above apply; removeAllViews first keeps a repeated init from
        // stacking layouts.
        View contentView = inflater.inflate(R.layout.view_home_banner_content_video, this, false);
        if (contentView != null) {
            addView(contentView, layoutParams);
            mBannerPager = (AdViewPager) findViewById(R.id.pager_banner);
            mIvSilentMode = (ImageView) findViewById(R.id.iv_silent_mode);
            mTvPageIndex = (TextView) findViewById(R.id.tv_page_index);
        }

        mAudioManage = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Tapping the mute icon flips silentMode and applies it to the device music stream; the
        // icon is made visible only when a video starts.
        mIvSilentMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (silentMode) {
                    silentMode = false;
                    setSilentMode(silentMode);
                } else {
                    silentMode = true;
                    setSilentMode(silentMode);
                }
            }
        });
    }

    /**
     * 设置静音模式
     *
     * @param isSilence true为静音
     */
    private void setSilentMode(boolean isSilence) {
        // Muting records the current STREAM_MUSIC level before setting it to 0, passing no flags
        // so no system volume UI appears; unmuting writes the saved level back. For example, level
        // 7 becomes 0 and then returns to 7.
        if (isSilence) {
            curVolume = mAudioManage.getStreamVolume(AudioManager.STREAM_MUSIC);
            mAudioManage.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

            mIvSilentMode.setImageResource(R.drawable.volume_no);
        } else {
            mAudioManage.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);

            mIvSilentMode.setImageResource(R.drawable.volume_open);
        }
    }

    public void setBannerSwitch(OnBannerSwitchListener listener) {
        mBannerSwitchListener = listener;
    }

    public interface OnBannerSwitchListener {
        void onBannerSwitch(CommonBannerBean dto);
    }

    public void onResume() {
        if (mCurPlayVideoView != null) {
            mCurPlayVideoView.onResume();
        }
    }

    public void onPause() {
        if (mCurPlayVideoView != null) {
            mCurPlayVideoView.onPause();
        }
    }

    /**
     * False for a null or empty list or a null first entry; otherwise the first item's own isVideo
     * decides.
     */
    public boolean firstItemIsVideo() {
        if (null != mBannerSourceList && mBannerSourceList.size() > 0) {
            CommonBannerBean dto = mBannerSourceList.get(0);
            return dto != null && dto.isVideo();
        }
        return false;
    }

    private void setDefaultResource() {
        // The loaded list replaces the initial empty one; if it has no items, nothing is bound and
        // the timer is never started.
        mBannerSourceList = getOnlineBannerImages();

        if (mBannerSourceList == null || mBannerSourceList.size() == 0) {
            return;
        }

        // The adapter listener is built only once; its play-event callback is what ties video
        // playback to the timer and to paging.
        if (mAdapterListener == null) {
            mAdapterListener = new HomeBannerVideoAdapterListener(mContext, false);
            mAdapterListener.setImgList(mBannerSourceList);
            mAdapterListener.setPlayEvent(new EtcVideoViewNew.PlayEventListener() {
                @Override
                public void onPlayStateChanged(View curPlayVideoView, int isStart) {
                    // 0显示播放视频，1停止播放视频，2滑动
                    if (0 == isStart) {
                        // A started video cancels auto-advance, sets mHasPlay so touch release
                        // won't re-arm the timer, shows the mute icon and locks paging so the
                        // video cannot be swiped away.
                        stopImageTimerTask();
                        mHasPlay = true;
                        mIvSilentMode.setVisibility(VISIBLE);
                        if (curPlayVideoView instanceof EtcVideoViewNew) {
                            mCurPlayVideoView = (EtcVideoViewNew) curPlayVideoView;
                        }

                        setBannerCanScroll(false);
                    } else if (1 == isStart) {
                        // A stop event re-enables paging (still off for a single item) and resumes
                        // auto-advance; a swipe event (2) only re-enables paging.
                        setBannerCanScroll(true);
                        startImageTimerTask();
                    } else if (2 == isStart) {
                        setBannerCanScroll(true);
                    }
                }

            });
        }
        //设置第一张广告位
        if (mTvPageIndex != null) {
            // The counter starts at the first real item; onPageSelected keeps it current
            // afterwards, for example 2/3.
            mTvPageIndex.setText("1" + "/" + mBannerSourceList.size());
        }
        //设置轮播适配器和翻页监听
        if (mBannerPager != null) {
            mBannerPager.setAdapterListener(mAdapterListener);
            mBannerPager.setPageChangeListener(new GuidePageChangeListener());
            setBannerCanScroll(true);
            // Paging is enabled before the first tick so that two or more items can advance;
            // startImageTimerTask does nothing for fewer than two items.
            mBannerPager.notifyDataSetChanged();
            startImageTimerTask();
        }
    }

    /**
     * viewpager 是否可以滚动
     *
     * @param isCanScroll 是否允许滑动
     */
    private void setBannerCanScroll(boolean isCanScroll) {
        if (mBannerPager == null) {
            return;
        }
        if (isCanScroll) {
            if (mBannerSourceList != null && mBannerSourceList.size() == 1) {
                mBannerPager.setScroll(false);
            } else {
                mBannerPager.setScroll(true);
            }
        } else {
            mBannerPager.setScroll(isCanScroll);
        }
    }

    private List<CommonBannerBean> getOnlineBannerImages() {
        String imageUrl = CancelCardPrefs.getInstance().getStringSafely("etc.home.apply.banner");

        List<CommonBannerBean> imageList = GsonHelper.getInstance()
                .fromJson(imageUrl, new TypeToken<List<CommonBannerBean>>() {
                }.getType());
        // If parsing the preference gives null or an empty list, the built-in default JSON is
        // parsed and returned instead.
        if (imageList != null && imageList.size() > 0) {
            return imageList;
        } else {
            return GsonHelper.getInstance()
                    .fromJson(DEFAULT_IMG_URL, new TypeToken<List<CommonBannerBean>>() {
                    }.getType());
        }
    }

    private void createTimerTask() {
        // Each run moves one step through the 1-based positions and wraps after the last real
        // item: with 3 items the sequence is 1 → 2 → 3 → 1. The runnable does not repost itself;
        // another step is queued only when startImageTimerTask runs again, such as from the
        // idle-scroll callback after this page change.
        mImageTimerTask = new Runnable() {
            public void run() {
                if (mBannerSourceList != null) {
                    mImageIndex++;
                    if (mImageIndex == mBannerSourceList.size() + 1) {
                        mImageIndex = 1;
                    }
                    if (mBannerPager != null) {
                        mBannerPager.setCurrentItem(mImageIndex);
                    }
                }
            }
        };
    }

    private void startImageTimerTask() {
        // Needs at least two items. Any pending post is removed first so only one tick is ever
        // queued, and repeated calls just restart the 5000 ms delay.
        if (mBannerSourceList != null && mBannerSourceList.size() > 1) {
            stopImageTimerTask();
            mHandler.postDelayed(mImageTimerTask, 5000);
        }
    }

    /**
     * Public so a host can halt auto-advance; removing a runnable that is not queued has no
     * effect.
     */
    public void stopImageTimerTask() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mImageTimerTask);
        }
    }

    /**
     * Tears down in order: cancel the timer, restore the saved volume if muted, then release the
     * pager, the video and the adapter listener and empty the list. A null pager turns the timer
     * step and the scroll helper into no-ops. An exception is logged and swallowed, and the steps
     * after it are skipped.
     */
    public void release() {
        try {
            AppLog.debug("tag_video_banner", "onDestroy()==HomeBannerVideoView.release()=begin");
            stopImageTimerTask();
            if (silentMode) {
                silentMode = false;
                setSilentMode(silentMode);
            }

            if (mBannerPager != null) {
                mBannerPager.release();
                mBannerPager = null;
            }
            if (mCurPlayVideoView != null) {
                mCurPlayVideoView.onDestroy();
                mCurPlayVideoView = null;
            }
            if (mAdapterListener != null) {
                mAdapterListener.releaseData();
                mAdapterListener = null;
            }
            if (mBannerSourceList != null) {
                mBannerSourceList.clear();
            }
            AppLog.debug("tag_video_banner", "onDestroy()==HomeBannerVideoView.release()=end");
        } catch (Exception e) {
            AppLog.debug("tag_video_banner", "onDestroy()==Exception=" + e.getMessage());
            e.printStackTrace();
        }
    }

    private class GuidePageChangeListener implements AdViewPageChangeListener {

        public void onPageScrollStateChanged(int state) {
            AppLog.debug("tag_video_banner", "ScrollState--" + state);
            // Idle means a swipe or a programmatic page change has settled, and this is what
            // queues the next auto-advance tick.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // 手势滑动结束屏幕时，继续图片轮播
                startImageTimerTask();
                AppLog.debug("tag_video_banner", "ScrollState--SCROLL_STATE_IDLE");
            }
        }

        @Override
        public void onPageSelected(int index) {
            AppLog.debug("tag_video_banner", "onPageSelected=" + index);
            try {
                //视频的播放，暂停播放视频
                try {
                    // Leaving a page pauses any started video first, even when the new index is a
                    // skipped edge position.
                    if (mCurPlayVideoView != null && mCurPlayVideoView.isStarted()) {
                        AppLog.debug("tag_video_banner", "onPageSelected=setPause");
                        mCurPlayVideoView.pausePlayback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Positions 0 and size+1 are skipped. For a real position p the item is p-1, so
                // with 3 items position 3 reports item 2 and shows 3/3.
                if (mBannerSourceList != null
                        && index != 0
                        && index != mBannerSourceList.size() + 1) {
                    // 设置图片滚动指示记录
                    mImageIndex = index;
                    int selectId = index - 1;

                    if (mBannerSwitchListener != null && selectId >= 0 && selectId < mBannerSourceList.size()) {
                        mBannerSwitchListener.onBannerSwitch(mBannerSourceList.get(selectId));
                    }
                    String page = index + "/" + mBannerSourceList.size();
                    mTvPageIndex.setText(page);

                    // After a video has played, rebinding the pager resets the item views. The
                    // playing flag, mute state and icon are then cleared, so touch release re-arms
                    // the timer again.
                    if (mHasPlay && mBannerPager != null) {
                        mBannerPager.notifyDataSetChanged();
                        mHasPlay = false;
                        if (silentMode) {
                            silentMode = false;
                            setSilentMode(silentMode);
                        }
                        if (mIvSilentMode != null) {
                            mIvSilentMode.setVisibility(GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrolled(int index, float offset, int offsetPixels) {

        }

    }

}
