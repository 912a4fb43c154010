/*
 * Plays the first ad's video under its description, starting playback on its own only on Wi-Fi. A
 * connectivity receiver, registered in onPageResume and unregistered in onPagePause, starts the
 * video when the device is on Wi-Fi and pauses it otherwise. It ignores the first broadcast after
 * each registration, since connectivity broadcasts are sticky and one arrives at once on
 * registering. Clicks anywhere go to DefaultAdHandle, and onPageDestroy releases the player.
 */
package com.lorvonix.biz.advertisement.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorvonix.biz.advertisement.AbsLifeAdvertisementView;
import com.lorvonix.biz.advertisement.Advertisement;
import com.lorvonix.biz.advertisement.DefaultAdHandle;
import com.lorvonix.biz.advertisement.R;
import com.lorvonix.biz.advertisement.widget.AdVideoView;
import com.lorvonix.lib.util.NetworkUtil;

import java.util.List;

/**
 * 视频广告
 */
public class AdvertisementVideoView extends AbsLifeAdvertisementView {

    private TextView mTvDesc;
    private AdVideoView mVideoView;
    private BroadcastReceiver mNetStateBroadcastReceiver;
    /**
     * True until the first broadcast after a registration arrives; reset on each pause.
     */
    private boolean isFirst = true;

    public AdvertisementVideoView(Context context) {
        super(context);
    }

    public AdvertisementVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvertisementVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.advertisement_layout_video;
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        mVideoView = (AdVideoView) findViewById(R.id.view_video);

        mNetStateBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Skips the sticky broadcast sent at registration, since onAdDataReady or the
                // previous state already chose whether to play.
                if (isFirst) {
                    isFirst = false;
                    return;
                }
                if (NetworkUtil.isWifi(getContext())) {
                    // Check avoids restarting a video that is already playing.
                    if (!mVideoView.isPlaying()) {
                        mVideoView.start();
                    }
                } else {
                    mVideoView.pause();
                }
            }
        };
    }

    @Override
    protected void onAdDataReady(List<Advertisement> datas) {
        //防止重复设置
        if (mVideoView.isCreating()) {
            return;
        }
        final Advertisement advertisement = datas.get(0);
        // No video URL hides the view, and nothing is reported.
        if (TextUtils.isEmpty(advertisement.videoUrl)) {
            setVisibility(GONE);
            return;
        }
        // Exposure is reported as soon as the video is set up, even off Wi-Fi where it does not
        // start.
        DefaultAdHandle.getInstance().reportView(advertisement);
        mTvDesc.setText(advertisement.description);
        // The ad's pictures value is handed to the video view as its first-page image.
        mVideoView.setFirstPage(advertisement.pictures);
        mVideoView.setVideoUri(advertisement.videoUrl);
        mVideoView.setAdvertisement(advertisement);
        if (NetworkUtil.isWifi(getContext())) {
            mVideoView.start();
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DefaultAdHandle.getInstance().reportAndHandleClick(getContext(), advertisement);
            }
        });
    }

    @Override
    protected void onPageResume(Context context) {
        super.onPageResume(context);
        // Guard for a receiver not yet created; init creates it.
        if (mNetStateBroadcastReceiver == null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Each resume registers again, so each must be paired with the unregister in onPagePause.
        context.registerReceiver(mNetStateBroadcastReceiver, intentFilter);

    }

    @Override
    protected void onPagePause(Context context) {
        super.onPagePause(context);
        if (mNetStateBroadcastReceiver == null) {
            return;
        }
        // Reset so that the broadcast sent on the next registration is ignored as well.
        isFirst = true;
        context.unregisterReceiver(mNetStateBroadcastReceiver);
    }

    protected void onPageDestroy(Context context) {
        //释放Video
        mVideoView.release();
    }
}
