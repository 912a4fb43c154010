/*
 * Shows a full-width splash image ad with a skip countdown. init sizes the image to the display
 * width with a height 1.35 times that width. onAdDataReady takes the first ad and hides the view
 * when the ad has no picture. Otherwise it loads the picture, and only a successful load starts
 * the countdown, wires the skip label and reports exposure. The countdown finishing, the skip
 * label and an image click each report a close with their own code, and the skip label and image
 * click also stop and clear the shared mCountDown. Image clicks do nothing while the account
 * service reports the user as not logged in.
 */
package com.lorvonix.biz.advertisement.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvonix.biz.advertisement.AbsLifeAdvertisementView;
import com.lorvonix.biz.advertisement.Advertisement;
import com.lorvonix.biz.advertisement.R;
import com.lorvonix.biz.advertisement.frequency.AdvertisementFrequencyManager;
import com.lorvonix.biz.advertisement.widget.CountDown;
import com.lorvonix.lib.account.AccountService;
import com.lorvonix.lib.componentcore.ApiManager;
import com.lorvonix.lib.loader.ImageLoadListener;
import com.lorvonix.lib.loader.ImageLoader;
import com.lorvonix.lib.loader.ImageRequest;

import java.util.List;

/**
 * 开屏广告
 */
@Deprecated
public class AdvertisementSplashView extends AbsLifeAdvertisementView {
    /**
     * Number of steps handed to CountDown.start; the skip label shows each count it delivers.
     */
    private static final int DEFAULT_COUNT = 3;

    private TextView mTvCount;
    private ImageView mIvImg;
    private CountDown mCountDown;

    /**
     * Optional receiver of image clicks; when null, a click only reports and stops the countdown.
     */
    private onSlashImgClickCallback mSplashImgClickCallback;

    public void setSplashImgClickCallback(onSlashImgClickCallback splashImgClickCallback) {
        mSplashImgClickCallback = splashImgClickCallback;
    }

    public AdvertisementSplashView(Context context) {
        super(context);
    }

    public AdvertisementSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvertisementSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.advertisement_layout_splash;
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mIvImg = (ImageView) findViewById(R.id.iv_image);

        ViewGroup.LayoutParams layoutParams = mIvImg.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Width is forced to the full display width, whatever the layout file gave.
        layoutParams.width = (((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
        // Fixed aspect ratio, truncated to int: a 1080 px wide display gives a height of 1458 px.
        layoutParams.height = (int) (layoutParams.width * 1.35);
        mIvImg.setLayoutParams(layoutParams);
    }

    @Override
    protected void onAdDataReady(List<Advertisement> datas) {
        // Only the first ad is used, so datas must hold at least one entry.
        Advertisement advertisement = datas.get(0);
        if (TextUtils.isEmpty(advertisement.pictures)) {
            setVisibility(GONE);
            return;
        }
        setCurrentAdvertisement(advertisement);

        ImageLoader.with(getContext()).load(advertisement.pictures)
                .loadListener(new ImageLoadListener() {
                    public void onCompleted() {
                        // The countdown is created only once the image is displayed, so the skip
                        // timer never runs over an empty view.
                        mCountDown = new CountDown();
                        mCountDown.start(new CountDown.Callback() {
                            @Override
                            public void onCount(CountDown countDown, int count) {
                                mTvCount.setText(String.format("跳过 %s", count));
                            }

                            @Override
                            public void onFinish(CountDown countDown) {
                                if (mAdViewCallback != null) {
                                    mAdViewCallback.onInVisible();
                                }
                                // Close code 11 marks the countdown running out; this is the only
                                // path that also notifies mAdViewCallback.
                                getLog().reportClose(advertisement, 11);
                            }
                        }, DEFAULT_COUNT);

                        mTvCount.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Null check because an image click may already have stopped and
                                // cleared the countdown.
                                if (mCountDown != null) {
                                    mCountDown.stop();
                                    mCountDown = null;
                                }
                                // Close code 21 marks a user skip; unlike the finish path, it does
                                // not call onInVisible.
                                getLog().reportClose(advertisement, 21);
                            }
                        });

                        //上报广告曝光
                        AdvertisementFrequencyManager.getInstance().reportViewPosition(advertisement);
                        // Exposure is reported only after a successful load, so a failed image is
                        // never counted as viewed.
                        getLog().reportView(advertisement);
                    }

                    public void onError() {
                        //图片加载失败
                        setVisibility(GONE);
                    }
                })
                .diskCacheStrategy(ImageRequest.DiskCacheStrategy.ALL)
                .into(mIvImg);

        // Set before the image finishes loading, so a click can arrive while mCountDown is still
        // null.
        mIvImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //未登录不允许点击
                if (!ApiManager.getImpl(AccountService.class).isLogin(getContext())) {
                    return;
                }

                // A click is reported first, then a close with code 22, before the callback runs.
                getLog().reportClick(advertisement);
                getLog().reportClose(advertisement, 22);
                if (mSplashImgClickCallback != null) {
                    mSplashImgClickCallback.onClick(advertisement);
                }
                if (mCountDown != null) {
                    mCountDown.stop();
                    mCountDown = null;
                }
            }
        });
    }

    /**
     * Lets the host react to an image click with the ad that was shown.
     */
    public interface onSlashImgClickCallback {
        void onClick(Advertisement advertisement);
    }
}
