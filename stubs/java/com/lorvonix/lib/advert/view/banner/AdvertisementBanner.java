// Stand-in for the maker's advert library AdvertisementBanner: shows the first ad picture of its
// positions (ads come from MBAdManager, i.e. what the host set), reloads when the bound activity
// resumes, opens the ad on tap, and is hidden when there is no ad or the page hides it.
package com.lorvonix.lib.advert.view.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvonix.biz.advertisement.AdParams;
import com.lorvonix.biz.advertisement.Advertisement;
import com.lorvonix.biz.advertisement.DefaultAdHandle;
import com.lorvonix.biz.advertisement.MBAdManager;
import com.lorvonix.lib.advert.data.AdvertParams;
import com.lorvonix.lib.advert.view.AdvertVisibilityCallback;
import com.lorvonix.lib.loader.ImageLoader;

import java.util.List;

public class AdvertisementBanner extends FrameLayout {
    private final ImageView image;
    private AdvertParams params;
    private AdvertVisibilityCallback callback;
    private Advertisement shown;
    private boolean manualVisible = true;
    private Application.ActivityLifecycleCallbacks lifecycle;

    public AdvertisementBanner(Context context) {
        this(context, null);
    }

    public AdvertisementBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setAdjustViewBounds(true);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shown != null) {
                    DefaultAdHandle.getInstance().reportAndHandleClick(getContext(), shown);
                }
            }
        });
        setVisibility(GONE);
    }

    public void setAdParams(AdvertParams params) {
        this.params = params;
        reload();
    }

    public void setAdvertVisibilityCallback(AdvertVisibilityCallback callback) {
        this.callback = callback;
        update();
    }

    /** The page's own say: false hides the banner even when there is an ad. */
    public void setManualVisible(boolean visible) {
        manualVisible = visible;
        update();
    }

    /** Reloads the ads each time the activity resumes, until it is destroyed. */
    public void bindLifecycle(final Activity owner) {
        if (owner == null || lifecycle != null) {
            return;
        }
        lifecycle = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity == owner) {
                    reload();
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == owner) {
                    owner.getApplication().unregisterActivityLifecycleCallbacks(this);
                    lifecycle = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        };
        owner.getApplication().registerActivityLifecycleCallbacks(lifecycle);
    }

    private void reload() {
        shown = null;
        if (params != null) {
            List<Advertisement> ads = new MBAdManager(new AdParams(params.getPositionCodes())).find();
            for (Advertisement ad : ads) {
                if (ad.pictures != null && !ad.pictures.isEmpty()) {
                    shown = ad;
                    break;
                }
            }
        }
        if (shown != null) {
            ImageLoader.with(getContext()).load(shown.pictures).into(image);
        }
        update();
    }

    private void update() {
        boolean visible = shown != null && manualVisible;
        boolean changed = (getVisibility() == VISIBLE) != visible;
        setVisibility(visible ? VISIBLE : GONE);
        if (visible && changed) {
            DefaultAdHandle.getInstance().reportView(shown);
        }
        if (callback != null) {
            if (visible) {
                callback.onVisible();
            } else {
                callback.onInVisible();
            }
        }
    }
}
