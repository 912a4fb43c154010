// Stand-in for the maker's advertisement library AdVideoView: a video ad with its cover picture
// shown until playback starts; tapping it toggles playback.
package com.lorvonix.biz.advertisement.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.lorvonix.biz.advertisement.Advertisement;
import com.lorvonix.lib.loader.ImageLoader;

public class AdVideoView extends FrameLayout {
    private final VideoView video;
    private final ImageView cover;
    private Uri videoUri;
    private Advertisement advertisement;

    public AdVideoView(Context context) {
        this(context, null);
    }

    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new VideoView(context);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        video.setOnCompletionListener(mp -> cover.setVisibility(VISIBLE));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
    }

    /** True once a video was set (so it is not set twice). */
    public boolean isCreating() {
        return videoUri != null;
    }

    public void setFirstPage(String pictureUrl) {
        if (pictureUrl != null && !pictureUrl.isEmpty()) {
            ImageLoader.with(getContext()).load(pictureUrl).into(cover);
        }
    }

    public void setVideoUri(String url) {
        videoUri = Uri.parse(url);
        video.setVideoURI(videoUri);
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public void start() {
        if (videoUri != null) {
            cover.setVisibility(GONE);
            video.start();
        }
    }

    public void pause() {
        video.pause();
    }

    public boolean isPlaying() {
        return video.isPlaying();
    }

    public void release() {
        video.stopPlayback();
        videoUri = null;
    }
}
