/*
 * Supplies banner pages that show either an image or a video, through the pager-style callbacks of
 * AdViewAdapterListener. setImgList fills the item list, and instantiateItem builds each page from
 * one shared layout, reusing a cached view of the same kind when there is one. destroyItem puts
 * the page back into the image or video cache, then removes it from the container. getItemPosition
 * reports a visible, started video page as gone so the pager rebuilds it. releaseData, logged as
 * part of onDestroy, destroys the cached video views and clears the caches, the play listener and
 * the list.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnorix.etc.module.common.H5EntryHelper;
import com.solnorix.etc.module.home.bean.CommonBannerBean;
import com.solnorix.etc.module.home.ui.EtcVideoViewNew;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.image.ImageLoaderHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppLog;
import com.solnorix.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerVideoAdapterListener implements AdViewAdapterListener {

    public static final String TAG="tag_video_banner";

    private final Context mContext;
    private List<CommonBannerBean> mImgList = new ArrayList<>();
    /**
     * When true, each image page shows the local placeholder drawable and imageUrl is not loaded.
     */
    private final boolean mIsLocalRes;

    private EtcVideoViewNew.PlayEventListener mPlayEvent; // 视频的播放事件


    /**
     * Views are cached by kind: isVideo picks the cache when a page is created, and hasVideoUrl
     * picks it when a page is destroyed.
     */
    private final ArrayList<View> mPicCacheList = new ArrayList<>();//显示图片的UI缓存
    private final ArrayList<View> mVideoCacheList = new ArrayList<>();//显示视频的UI缓存

    public HomeBannerVideoAdapterListener(Context context, boolean isLocalRes) {
        super();
        this.mContext = context;
        this.mIsLocalRes = isLocalRes;
    }

    // 设置播放事件监听
    public void setPlayEvent(EtcVideoViewNew.PlayEventListener playEvent) {
        this.mPlayEvent = playEvent;
    }


    /**
     * A null or empty argument keeps the current list, so this method cannot clear it. A non-empty
     * list replaces the contents. Because the parameter is a raw List, elements are only cast to
     * CommonBannerBean when read.
     */
    public void setImgList(List imgList) {
        if(mImgList == null){
            mImgList = new ArrayList<>();
        }

        if (imgList != null && imgList.size() > 0) {
            mImgList.clear();
            mImgList.addAll(imgList);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        AppLog.debug(TAG, "getItemPosition===");
        try {
            // Any failure here, such as an object that is not a View, falls through to the
            // unchanged result.
            View view = (View)object;
            if(view != null){
                EtcVideoViewNew videoView = (EtcVideoViewNew) view.findViewById(R.id.vv_banner_video_view);
                if(videoView != null && videoView.getVisibility() == View.VISIBLE && videoView.isStarted()){
                    AppLog.debug(TAG, "getItemPosition===POSITION_NONE");
                    // POSITION_NONE
                    return -2;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // POSITION_UNCHANGED
        return -1;
    }

    @Override
    public int getCount() {
        return mImgList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page object is the view itself, so matching is plain equality.
        return arg0.equals(arg1);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int pos) {
        AppLog.debug(TAG, "instantiateItem=="+pos);
        View bannerItemView;

        // An out-of-range position gets a fresh, unconfigured page so the pager still receives a
        // view.
        if (mImgList != null && pos < mImgList.size()) {
            final CommonBannerBean bannerItem = mImgList.get(pos);

            ArrayList<View> cacheList = bannerItem.isVideo()? mVideoCacheList: mPicCacheList;
            if (cacheList.isEmpty()) { // 缓存为空，直接创建新的View
                bannerItemView = LayoutInflater.from(mContext).inflate(R.layout.home_banner_video_item, null);
                AppLog.debug(TAG, "instantiateItem==new");
            } else { // 缓存不为空，复用已缓存的View
                // Takes the oldest cached view, which destroyItem already removed from its
                // container.
                bannerItemView = cacheList.remove(0);
                AppLog.debug(TAG, "instantiateItem==old");
            }

            ImageView imageView = (ImageView) bannerItemView.findViewById(R.id.iv_banner_pic_view);
            EtcVideoViewNew videoView = (EtcVideoViewNew) bannerItemView.findViewById(R.id.vv_banner_video_view);

            try {
                // If addView fails, the error is printed and the page is still set up and
                // returned.
                view.addView(bannerItemView);
            }catch (Exception e){
                e.printStackTrace();
            }

            if(bannerItem.isVideo()) { // 视频
                videoView.setVisibility(View.VISIBLE);
                videoView.setConfig(bannerItem);
                if(mPlayEvent != null) {
                    videoView.setPlayEvent(mPlayEvent);
                }
                imageView.setVisibility(View.GONE);
            }else {
                videoView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }
            // A tap is tracked, then opens linkUrl if it is a URL, otherwise the default fill-info
            // page. Video pages hide the image, so only image pages receive this tap.
            imageView.setOnClickListener(v ->{
                MbTrackHelper.trackTap("etc_apply_card", "click_banner");
                if (bannerItem != null && StringUtils.isUrl(bannerItem.linkUrl)) {
                    EtcRouter2.openUrlInCurrent(bannerItem.linkUrl);
                } else {
                    H5EntryHelper.openDefaultFillInfo();
                }
            });

            if (mIsLocalRes) {
                imageView.setImageResource(R.drawable.tint_gray_drawable);
            } else {
                ImageLoaderHelper.displayWithOptions(bannerItem.imageUrl, imageView,
                        ImageLoaderHelper.originalSizeOptions(R.drawable.tint_gray_drawable));
            }
        } else {
            bannerItemView = LayoutInflater.from(mContext).inflate(R.layout.home_banner_video_item, null);
        }
        return bannerItemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int pos, Object object) {
        View view = (View) object;
        try {
            EtcVideoViewNew videoView = view.findViewById(R.id.vv_banner_video_view);
            // The page's video URL decides which cache gets it. If the video view is missing, the
            // exception is caught and the view is not cached, but it is still removed below.
            if(videoView.hasVideoUrl())
            {//视频布局的缓存
                AppLog.debug(TAG, "destroyItem=video="+mVideoCacheList.size());
                mVideoCacheList.add(view);
            }else
            {//图片布局的缓存
                mPicCacheList.add(view);
                AppLog.debug(TAG, "destroyItem=pic="+mPicCacheList.size());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Removal has its own try, so it still runs when caching failed.
        try {
            container.removeView(view);
        }catch (Exception e){
            e.printStackTrace();
        }
        AppLog.debug(TAG, "destroyItem=pos="+pos);
    }

    /**
     * 释放缓存的视图及数据
     */
    public void releaseData() {

        // 清除所有的视频缓存
        AppLog.debug(TAG, "onDestroy()==Adapter.releaseData()");
        // Only views in the video cache are destroyed here; pages still attached to the pager are
        // not in the cache and are left alone.
        if (mVideoCacheList != null && !mVideoCacheList.isEmpty())
        {
            for (int i = 0; i < mVideoCacheList.size(); i++ ) {
                try{
                    View videoCache = mVideoCacheList.get(i);
                    if (videoCache != null) {
                        EtcVideoViewNew videoView = (EtcVideoViewNew) videoCache.findViewById(R.id.vv_banner_video_view);
                        if (videoView != null) {
                            videoView.onDestroy();
                            AppLog.debug(TAG, "onDestroy()==Adapter.VideoView.onDestroy()");
                        }
                    }

                }catch (Exception e){e.printStackTrace();}
            }
            mVideoCacheList.clear();
        }

        if (mPicCacheList != null) {
            mPicCacheList.clear();
        }

        mPlayEvent = null;
        if (null != mImgList) {
            mImgList.clear();
        }
    }
}
