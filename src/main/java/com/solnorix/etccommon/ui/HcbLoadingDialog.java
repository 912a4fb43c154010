/*
 * A DialogFragment that shows a text box in a themed window as a loading indicator. Setters called
 * before the view or dialog exist store their values in a LoadingParams holder, and onStart copies
 * that holder onto the views and window. Setters called later change the live view or window
 * directly, and most of them then do not update the holder. show(FragmentActivity) adds the
 * fragment through a transaction and sets internal DialogFragment flags by reflection.
 */
package com.solnorix.etccommon.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solnorix.wlresources.R;

import java.lang.reflect.Field;

/**
 * Loading Dialog is an encapsulation of fragment to show a static text view as a dialog.
 * <p>Developers can attach callback listeners and display parameters to this loading dialog
 * by calling relative set methods.</p>
 */
public class HcbLoadingDialog extends DialogFragment {
    /**
     * Becomes true after the first applyParams. From then on setText also writes straight to the
     * text view.
     */
    private boolean paramsApplied = false;
    private View mContainer;
    private TextView mText;

    private final LoadingParams mParams = new LoadingParams();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window style comes from the loading-dialog theme instead of the default dialog
        // theme.
        return new Dialog(getActivity(), R.style.HcbDialog_Loading);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hcb_loading_dialog, container);
        mContainer = view.findViewById(R.id.hcb_loading_container);
        mText = (TextView) view.findViewById(R.id.hcb_loading_text);

        // Replaces the layout's own size with the dimension-based one. applyParams and setSize
        // rely on these being RelativeLayout params when they cast.
        configView();
        return view;
    }

    @Override
    public void onStart() {
        // Runs before super.onStart so the views and window already carry the stored settings when
        // the dialog appears. It runs on every start and applies whatever the holder holds at that
        // time.
        applyParams();
        super.onStart();
    }

    private void applyParams() {
        // A text resource takes priority over plain text. The setters keep only one of the two
        // non-empty.
        if (mParams.textResId != 0) {
            mText.setText(mParams.textResId);
        } else if (mParams.text != null) {
            mText.setText(mParams.text);
        }
        // Both sizes are written if either is set, so setting only a width leaves the height at 0.
        if (mParams.width != 0 || mParams.height != 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
            lp.width = mParams.width;
            lp.height = mParams.height;
            mContainer.setLayoutParams(lp);
        }
        if (mParams.backgroundResId != 0) {
            mContainer.setBackgroundResource(mParams.backgroundResId);
        } else if (mParams.background != null) {
            mContainer.setBackground(mParams.background);
        }
        if (mParams.alpha != 1f) {
            mContainer.setAlpha(mParams.alpha);
        }
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // CENTER is the holder's default and means no change, so the window keeps the gravity its
        // theme gives it.
        if (mParams.gravity != Gravity.CENTER) {
            window.setGravity(mParams.gravity);
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        if (mParams.offsetX != 0 || mParams.offsetY != 0) {
            lp.x = mParams.offsetX;
            lp.y = mParams.offsetY;
        }
        // Passes the changed offsets to the dialog's window so they take effect.
        dialog.onWindowAttributesChanged(lp);

        dialog.setOnShowListener(mParams.showListener);
        dialog.setOnKeyListener(mParams.keyListener);
        paramsApplied = true;
    }

    private void configView() {
        Resources resources = getResources();
        int width = resources.getDimensionPixelSize(R.dimen.hcb_toast_width);
        int height = resources.getDimensionPixelSize(R.dimen.hcb_toast_height);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        mContainer.setLayoutParams(lp);
    }

    public HcbLoadingDialog setText(int resId) {
        // The text view exists only after applyParams, so earlier calls only store the value. The
        // holder is updated either way, so a later onStart keeps this text.
        if (paramsApplied) {
            mText.setText(resId);
        }
        mParams.textResId = resId;
        mParams.text = null;
        return this;
    }

    public HcbLoadingDialog setText(CharSequence text) {
        if (paramsApplied) {
            mText.setText(text);
        }
        mParams.text = text;
        mParams.textResId = 0;
        return this;
    }

    public HcbLoadingDialog setBackground(Drawable drawable) {
        if (mContainer != null) {
            mContainer.setBackground(drawable);
        } else {
            // A drawable clears any stored resource id, because applyParams would prefer the id.
            mParams.background = drawable;
            mParams.backgroundResId = 0;
        }
        return this;
    }

    public HcbLoadingDialog setBackgroundResource(int resId) {
        if (mContainer != null) {
            mContainer.setBackgroundResource(resId);
        } else {
            mParams.backgroundResId = resId;
            mParams.background = null;
        }
        return this;
    }

    public HcbLoadingDialog setSize(int width, int height) {
        // Once the view exists the size goes to the view and the holder is left unchanged.
        if (mContainer != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
            lp.width = width;
            lp.height = height;
            mContainer.setLayoutParams(lp);
        } else {
            mParams.width = width;
            mParams.height = height;
        }
        return this;
    }

    public HcbLoadingDialog setAlpha(float alpha) {
        if (mContainer != null) {
            mContainer.setAlpha(alpha);
        } else {
            mParams.alpha = alpha;
        }
        return this;
    }

    public HcbLoadingDialog setGravity(int gravity, int offsetX, int offsetY) {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            // CENTER is treated as no change, the same way applyParams treats it.
            if (gravity != Gravity.CENTER) {
                window.setGravity(gravity);
            }
            WindowManager.LayoutParams lp = window.getAttributes();
            // Offsets are written only when at least one of them is non-zero. (0, 0) keeps the
            // window's current position.
            if (offsetX != 0 || offsetY != 0) {
                lp.x = offsetX;
                lp.y = offsetY;
            }
            getDialog().onWindowAttributesChanged(lp);
        } else {
            mParams.gravity = gravity;
            mParams.offsetX = offsetX;
            mParams.offsetY = offsetY;
        }
        return this;
    }

    public HcbLoadingDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Used only by onDismiss below, after the fragment's own dismiss handling.
        mParams.dismissListener = listener;
        return this;
    }

    public HcbLoadingDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mParams.cancelListener = listener;
        return this;
    }

    public HcbLoadingDialog setOnKeyListener(DialogInterface.OnKeyListener listener) {
        mParams.keyListener = listener;
        // Stored for applyParams and also set on the existing dialog at once.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(listener);
        }
        return this;
    }

    public HcbLoadingDialog setOnShowListener(DialogInterface.OnShowListener listener) {
        mParams.showListener = listener;
        if (getDialog() != null) {
            getDialog().setOnShowListener(listener);
        }
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mParams.dismissListener != null) {
            mParams.dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mParams.cancelListener != null) {
            mParams.cancelListener.onCancel(dialog);
        }
    }

    public void show(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The tag joins the activity's class name with the current millisecond, so calls made in
        // different milliseconds add fragments under different tags.
        String fragmentName = activity.getLocalClassName() + System.currentTimeMillis();
        transaction.add(this, fragmentName);
        // Commits even after the activity's state has been saved instead of throwing.
        transaction.commitAllowingStateLoss();
        try {
            // Sets DialogFragment's private dismissed flag to false and shown-by-me flag to true,
            // the state the fragment is in after its own show. If a field is missing, the
            // exception is printed and the remaining steps are skipped.
            Class<?> clazz = Class.forName(DialogFragment.class.getName());
            Field mDismissed = clazz.getDeclaredField("mDismissed");
            if (mDismissed != null) {
                mDismissed.setAccessible(true);
                mDismissed.set(this, false);
            }
            Field mShownByMe = clazz.getDeclaredField("mShownByMe");
            if (mShownByMe != null) {
                mShownByMe.setAccessible(true);
                mShownByMe.set(this, true);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds settings until the view and dialog exist. A value of 0, null, CENTER or 1 means not
     * set, and applyParams skips it.
     */
    private static class LoadingParams {
        /**
         * Content Texts
         */
        int textResId = 0;
        CharSequence text = null;

        /**
         * Container and Window Params
         */
        int backgroundResId = 0;
        Drawable background = null;
        int gravity = Gravity.CENTER;
        int offsetX = 0;
        int offsetY = 0;
        int width = 0;
        int height = 0;
        float alpha = 1f;

        /**
         * Dialog Configurations Params
         */
        DialogInterface.OnDismissListener dismissListener;
        DialogInterface.OnCancelListener cancelListener;
        DialogInterface.OnKeyListener keyListener;
        DialogInterface.OnShowListener showListener;
    }
}
