/*
 * Activity base that creates its presenter in onCreate and detaches it in onDestroy. It maps the
 * MvpView calls to a toast and to the dialog helpers it inherits, and returns itself as the host
 * activity.
 */
package com.solnorix.etc.mvp;

import android.app.Activity;
import android.os.Bundle;

import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.module.common.BaseActivity;

public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity implements MvpView {

    private P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
        presenter = null;
    }

    @Override
    public void showMessage(String msg) {
        ToastManager.getInstance().show(msg);
    }

    protected abstract P createPresenter();

    /**
     * Creates the presenter on demand whenever the field is null, such as before onCreate or after
     * onDestroy.
     */
    public P getPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
        }
        return presenter;
    }

    @Override
    public Activity getAct() {
        return this;
    }

    @Override
    public void showLoading() {
        showDialog("请求中,请稍等...");
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }
}
