// Stand-in for the maker's advertisement library AbsLifeAdvertisementView: an ad view told when
// the activity it sits in resumes, pauses and is destroyed.
package com.lorvonix.biz.advertisement;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

public abstract class AbsLifeAdvertisementView extends AbsAdvertisementView {
    private Application.ActivityLifecycleCallbacks lifecycle;

    public AbsLifeAdvertisementView(Context context) {
        super(context);
    }

    public AbsLifeAdvertisementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsLifeAdvertisementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onPageResume(Context context) {
    }

    protected void onPagePause(Context context) {
    }

    protected void onPageDestroy(Context context) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (lifecycle != null || !(getContext() instanceof Activity)) {
            return;
        }
        final Activity owner = (Activity) getContext();
        lifecycle = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity == owner) {
                    onPageResume(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity == owner) {
                    onPagePause(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == owner) {
                    owner.getApplication().unregisterActivityLifecycleCallbacks(this);
                    lifecycle = null;
                    onPageDestroy(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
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
}
