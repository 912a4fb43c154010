/*
 * Base fragment that delays inflating its real layout and loading data until the page is created
 * and visible, then does so once. onCreateView returns a FrameLayout wrapper that holds an
 * optional placeholder, and creates the presenter. onResume, onHiddenChanged and
 * setUserVisibleHint drive onVisible and onInvisible, which set the visibility flag and call
 * lazyLoad. A load starts the render timer and swaps the placeholder for the inflated layout. It
 * then calls setupView, registerListeners and initDataLazy in that order. Page views are tracked
 * on resume and pause, and the MvpView loading calls share one non-cancelable progress dialog.
 */
package com.solnorix.etc.mvp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.track.PageRenderTimeDomain;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.AppLog;
import com.lorvonix.lib.tracker.service.MBPageTracker;
import com.lorvonix.lib.tracker.service.pub.IPage;
import com.lorvonix.lib.tracker.service.tracker.model.TrackerModuleInfo;

public abstract class BaseLazyMvpFragment<P extends BasePresenter> extends Fragment implements MvpView, IPage {
    public static final String TAG = "BaseLazyFragment";

    protected PageRenderTimeDomain mPageRenderTimeDomain;

    private boolean mIsPrepared;
    private boolean mIsVisible;
    /**
     * Runtime class name of the concrete subclass, used only to tag log lines.
     */
    private String mSubFragmentName = this.getClass().getName();
    /**
     * Every onCreateView sets this to true again, so a re-created view runs setupView and
     * initDataLazy again on the kept layout.
     */
    private boolean mIsFirstLoad = true;
    /**
     * Inflated once and kept for the fragment's life; later loads reuse it and do not inflate
     * again.
     */
    private View mRealView;
    /**
     * One-shot: lazyLoad clears it after the load it allows.
     */
    private boolean mForceLoad = false;
    private ViewGroup mWrapper;
    private MBPageTracker mTracker;

    /**
     * Cached progress dialog shared by showDialog and dismissDialog; null until one is created,
     * and again after a successful dismiss.
     */
    private Dialog mDialog = null;
    private P mPresenter;
    private Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.d(TAG, "onCreateView  " + mSubFragmentName);
        try {
            mTracker = MBPageTracker.create(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Marks a load as due and the view as ready; mIsPrepared also gates every visibility
        // callback.
        mIsFirstLoad = true;
        mIsPrepared = true;
        ViewGroup v = initEmptyViewIfNeeded();
        // The presenter exists before any load, so initDataLazy can use it.
        mPresenter = createPresenter();
        // Runs only if mIsVisible is already true. Otherwise the load waits for onResume,
        // onHiddenChanged(false) or setUserVisibleHint(true).
        lazyLoad();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.d(TAG, "onActivityCreated  " + mSubFragmentName);
    }

    @Override
    public TrackerModuleInfo getModuleInfo() {
        return new TrackerModuleInfo("etc");
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.d(TAG, "onStart  " + mSubFragmentName);
    }

    private ViewGroup initEmptyViewIfNeeded() {
        if (mWrapper == null) {
            mWrapper = new FrameLayout(getActivity());
            // 加载占位布局并加入mWrapper中
            ViewGroup emptyView = getEmptyView();
            if (emptyView != null) {
                mWrapper.addView(emptyView);
            }
        }
        return mWrapper;
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AppLog.d(TAG, "setUserVisibleHint=" + isVisibleToUser + "  " + mSubFragmentName);
        // A pager's page shown or left while resumed; before that, onResume reads the hint.
        if (mIsPrepared && isResumed()) {
            if (isVisibleToUser) {
                onVisible();
            } else {
                onInvisible();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.d(TAG, "onDestroy  " + mSubFragmentName);
        // Clearing the flag stops later visibility callbacks from loading. Detaching cancels the
        // presenter's tracked requests, so a loading dialog still showing is closed here.
        mIsPrepared = false;
        dismissDialog();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        mPresenter = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLog.d(TAG, "onHiddenChanged=" + hidden + "  " + mSubFragmentName);
        // Unlike setUserVisibleHint, this path does not require the fragment to be resumed.
        if (mIsPrepared) {
            if (!hidden) {
                onVisible();
            } else {
                onInvisible();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.d(TAG, "onResume  " + mSubFragmentName);
        try {
            mTracker.pv(true).track();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A fragment hidden in its container, or a pager page not shown, stays invisible.
        if (mIsPrepared && !isHidden() && getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            mTracker.pvDuration(true).track();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.d(TAG, "onPause  " + mSubFragmentName);
        // Marks the page invisible so the next onResume goes through onVisible again; that call
        // does not reload, because the first-load flag is already cleared.
        if (mIsPrepared) {
            onInvisible();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        AppLog.d(TAG, "onStop  " + mSubFragmentName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.d(TAG, "onDestroyView  " + mSubFragmentName);
    }

    /**
     * 当页面可见
     */
    protected void onVisible() {
        // Called from onResume, onHiddenChanged and setUserVisibleHint. lazyLoad's guard keeps
        // repeated calls from reloading.
        mIsVisible = true;
        lazyLoad();
    }

    /**
     * 当页面不可见
     */
    protected void onInvisible() {
        mIsVisible = false;
    }

    public void startSpeed() {
        // Each load makes a new timer that replaces the previous one, named by getPageAlias.
        mPageRenderTimeDomain = new PageRenderTimeDomain(getPageAlias());
        mPageRenderTimeDomain.start();
    }


    /**
     * contentView 的布局id
     */
    public abstract int getContentViewLayout();

    protected void setupView(View view) {

    }

    protected void registerListeners() {

    }

    /**
     * 页面首次可见（或强制加载）时初始化数据
     */
    protected abstract void initDataLazy();

    /**
     * 加载占位视图，该视图为空布局
     *
     * @return 空视图，默认返回null，不添加该占位视图
     */
    protected ViewGroup getEmptyView() {
        return null;
    }

    // 仅在视图已创建、页面可见且为首次加载或强制加载时执行
    private void lazyLoad() {
        // Example: in a pager, page two starts with its hint false, so onResume skips it. A swipe
        // calls setUserVisibleHint(true), onVisible sets mIsVisible, and this block runs once.
        // Swiping away and back reaches here again, but mIsFirstLoad is false, so nothing runs
        // unless setForceLoad(true) was called first.
        if (mIsPrepared && mIsVisible && (mIsFirstLoad || mForceLoad)) {
            AppLog.d(TAG, "lazyLoad " + mSubFragmentName);
            startSpeed();
            lazyInflateRealViewsIfNeeded();
            setupView(mRealView);
            registerListeners();
            initDataLazy();
            mForceLoad = false;
            mIsFirstLoad = false;
        }
    }

    /**
     * Same condition as lazyLoad's guard, so it reads true inside setupView, registerListeners and
     * initDataLazy, since the flags are cleared only after them.
     */
    public boolean isFirstLoad() {
        if (mIsPrepared && mIsVisible && (mIsFirstLoad || mForceLoad)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSetupView() {
        return !mIsFirstLoad;
    }


    /**
     * 加载的view
     */
    private void lazyInflateRealViewsIfNeeded() {
        AppLog.d(TAG, "lazyInflateRealViewsIfNeeded " + mSubFragmentName);
        if (mRealView == null) {
            // Inflated with no parent, so the root's own layout attributes are replaced by the
            // LayoutParams passed below.
            mRealView = LayoutInflater.from(getActivity()).inflate(getContentViewLayout(), null);
            // Drops the placeholder from getEmptyView before adding the real layout.
            mWrapper.removeAllViews();
            mWrapper.addView(mRealView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Takes effect at the next onVisible call; setting it while the page is already visible does
     * not load by itself.
     */
    public void setForceLoad(boolean forceLoad) {
        this.mForceLoad = forceLoad;
    }

    public String getPageAlias() {
        return "etc_default";
    }


    public void showLoading(String message) {
        showDialog(message);
    }

    @Override
    public void showLoading() {
        showDialog(AppContext.getContext().getString(R.string.msg_loading));
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void showMessage(String s) {
        ToastManager.getInstance().show(s);
    }

    private Dialog createProgressDialog(String text) {
        // mActivity is set in onAttach, so before attachment no dialog is made and showDialog
        // leaves mDialog null.
        if (mActivity == null) {
            return null;
        }

        Dialog dialog = new Dialog(mActivity, R.style.progress_dialog);
        View v = View.inflate(mActivity, R.layout.custom_progress_dialog, null);
        TextView tv_msg = (TextView) v.findViewById(com.xiwei.ymm.widget.R.id.message);
        tv_msg.setText(text);

        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        try {
            // Already shown here, so showDialog's isShowing check skips its own show; if this show
            // fails, showDialog tries once more.
            dialog.show();
        } catch (Exception e) {
            AppLog.logError(e.toString());
        }

        return dialog;
    }

    protected void showDialog(String msg) {
        // An existing dialog is reused with its first message; a different msg appears only after
        // a dismiss has cleared the field.
        if (this.mDialog == null) {
            try {
                this.mDialog = createProgressDialog(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.mDialog != null && !this.mDialog.isShowing()) {
            try {
                this.mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void dismissDialog() {
        // A dialog that exists but is not showing stays cached and is not dropped.
        if (this.mDialog != null && this.mDialog.isShowing()) {
            try {
                this.mDialog.dismiss();
                this.mDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Activity getAct() {
        return this.mActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity, or the cast throws.
        mActivity = (Activity) context;
    }

    protected abstract P createPresenter();

    public P getPresenter() {
        // Creates one on demand, also after onDestroy has dropped the previous presenter.
        if (mPresenter == null) {
            mPresenter = createPresenter();
        }
        return mPresenter;
    }
}
