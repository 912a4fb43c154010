/*
 * Custom FrameLayout that acts as an MVP view inside a FragmentActivity. Its constructor calls
 * init, which starts a render timer named by getPageAlias and inflates the subclass layout into
 * itself when the id is nonzero. init then runs the initViews and initListeners hooks, and only
 * after them creates the presenter. Because this happens inside the superclass constructor,
 * subclass overrides run before the subclass's own field initializers. Loading calls show a
 * non-cancelable progress dialog cached in a field, and messages go to a toast.
 */
package com.solnorix.etc.mvp;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.track.PageRenderTimeDomain;
import com.solnorix.utils.AppLog;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppContext;

public abstract class BaseMvpView<P extends BasePresenter> extends FrameLayout implements MvpView {

    protected PageRenderTimeDomain pageRenderTimeDomain;
    /**
     * Must be a FragmentActivity, because getAct casts it and the dialog is built on it.
     */
    private Context context;
    private P presenter;

    private Dialog progressDialog;

    public BaseMvpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        this.context = context;
        startPageRender();
        // A zero id skips inflation and leaves the view empty for initViews to fill.
        if (getContentViewLayout() != 0) {
            LayoutInflater.from(this.context).inflate(getContentViewLayout(),
                    this, true);
        }

        initViews();
        initListeners();

        // Created last, so the presenter's constructor sees a view whose children already exist.
        presenter = createPresenter();
    }


    public void startPageRender() {
        pageRenderTimeDomain = new PageRenderTimeDomain(getPageAlias());
        pageRenderTimeDomain.start();
    }

    /**
     * Ends and drops the timer, so a second call does nothing.
     */
    public void stopPageRender() {
        if (pageRenderTimeDomain != null) {
            pageRenderTimeDomain.end();
            pageRenderTimeDomain = null;
        }
    }


    @Override
    public void showLoading() {
        showProgressDialog(AppContext.getContext().getString(R.string.msg_loading));
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void showMessage(String msg) {
        ToastManager.getInstance().show(msg);
    }

    protected abstract P createPresenter();

    protected abstract int getContentViewLayout();

    protected void initViews() {
    }

    protected void initListeners() {
    }

    protected void showProgressDialog(String msg) {
        // An existing dialog is reused unchanged, so a different msg shows only after a dismiss
        // has cleared the field.
        if (this.progressDialog == null) {
            try {
                this.progressDialog = showTip(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (this.progressDialog != null && !this.progressDialog.isShowing()) {
            try {
                this.progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public P getPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
        }
        return presenter;
    }

    protected abstract String getPageAlias();

    private Dialog showTip(String text) {
        // Only a null context is handled here; a context of another type makes the cast in getAct
        // throw, which showProgressDialog catches.
        if (getAct() == null) {
            return null;
        }

        Dialog dialog = new Dialog(getAct(), R.style.progress_dialog);
        View v = View.inflate(getAct(), R.layout.custom_progress_dialog, null);
        TextView tv_msg = (TextView) v.findViewById(com.xiwei.ymm.widget.R.id.message);
        tv_msg.setText(text);

        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        try {
            dialog.show();
        } catch (Exception e) {
            AppLog.logError(e.toString());
        }
        return dialog;
    }

    @Override
    public FragmentActivity getAct() {
        return (FragmentActivity) this.context;
    }
}
