// Stand-in for the maker's advertisement library AbsAdvertisementView: a view that inflates its
// layout, loads the ads of its AdParams and shows the first ones (hidden when there are none).
package com.lorvonix.biz.advertisement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.List;

public abstract class AbsAdvertisementView extends FrameLayout implements IAdView {
    protected AdViewCallback mAdViewCallback;
    private AdParams adParams;
    private Advertisement currentAdvertisement;

    public interface AdViewCallback {
        void onVisible();

        void onInVisible();
    }

    public AbsAdvertisementView(Context context) {
        this(context, null);
    }

    public AbsAdvertisementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsAdvertisementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        init(context, attrs, defStyleAttr);
    }

    protected abstract int getLayoutId();

    protected abstract void init(Context context, AttributeSet attrs, int defStyleAttr);

    protected abstract void onAdDataReady(List<Advertisement> datas);

    public void setAdViewCallback(AdViewCallback callback) {
        mAdViewCallback = callback;
    }

    @Override
    public void setAdParams(AdParams adParams) {
        this.adParams = adParams;
        refresh();
    }

    @Override
    public MBAdManager getAdManager() {
        if (adParams == null) {
            throw new IllegalStateException("AdParams is null, set it first");
        }
        return new MBAdManager(adParams);
    }

    @Override
    public void refresh() {
        getAdManager().loadAdData(this);
    }

    @Override
    public void onAdDataReady(int code, List<Advertisement> list) {
        if (code != 0 || list == null || list.isEmpty()) {
            setVisibility(GONE);
            if (mAdViewCallback != null) {
                mAdViewCallback.onInVisible();
            }
            return;
        }
        setVisibility(VISIBLE);
        onAdDataReady(list);
        if (getVisibility() == VISIBLE && mAdViewCallback != null) {
            mAdViewCallback.onVisible();
        }
    }

    protected void setCurrentAdvertisement(Advertisement advertisement) {
        currentAdvertisement = advertisement;
    }

    public Advertisement getCurrentAdvertisement() {
        return currentAdvertisement;
    }

    protected DefaultAdHandle getLog() {
        return DefaultAdHandle.getInstance();
    }
}
