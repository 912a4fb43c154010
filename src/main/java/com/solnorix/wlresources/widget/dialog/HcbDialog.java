/*
 * DialogFragment whose chained setters only record configuration; onCreateDialog turns it into an
 * AlertDialog each time the dialog is created. Title, message and button texts are held as either
 * an Integer resource id or a CharSequence and resolved by text. When a validator is set and no
 * custom view is, an EditText is added, and the positive button is rewired after showing so that a
 * failed check keeps the dialog open.
 */
package com.solnorix.wlresources.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Alert dialog built with chained setters and shown on a FragmentActivity: title, message or a
 * custom view, an optional input checked by an InputValidator, and up to three buttons.
 */
public class HcbDialog extends DialogFragment {
    /**
     * Integer resource id or CharSequence, whichever setter ran last; null leaves the title out.
     */
    private Object mTitle;
    private Object mMessage;
    private View mView;
    private CharSequence mEditHint;
    private InputValidator mValidator;
    /**
     * Created anew in onCreateDialog, and only in the validator case; otherwise null.
     */
    private EditText mEditText;
    private Object mPositiveText, mNegativeText, mNeutralText;
    private DialogInterface.OnClickListener mPositiveListener, mNegativeListener, mNeutralListener;
    private DialogInterface.OnKeyListener mKeyListener;
    /**
     * Defaults to true and is applied to the built dialog after create.
     */
    private boolean mCanceledOnTouchOutside = true;

    public HcbDialog setTitle(int resId) {
        mTitle = resId;
        return this;
    }

    public HcbDialog setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    public HcbDialog setMessage(int resId) {
        mMessage = resId;
        return this;
    }

    public HcbDialog setMessage(CharSequence message) {
        mMessage = message;
        return this;
    }

    public HcbDialog setView(View view) {
        mView = view;
        return this;
    }

    /**
     * The input appears only if the validator is non-null and no view was set, since setView takes
     * precedence in onCreateDialog; a hint without a validator shows nothing.
     */
    public HcbDialog setEditText(CharSequence hint, InputValidator validator) {
        mEditHint = hint;
        mValidator = validator;
        return this;
    }

    public HcbDialog setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        mPositiveText = resId;
        mPositiveListener = listener;
        return this;
    }

    public HcbDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        return this;
    }

    public HcbDialog setPositiveButton(DialogInterface.OnClickListener listener) {
        return setPositiveButton(android.R.string.ok, listener);
    }

    public HcbDialog setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        mNegativeText = resId;
        mNegativeListener = listener;
        return this;
    }

    public HcbDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
        return this;
    }

    /**
     * A null listener still leaves AlertDialog's default handling, which dismisses on click.
     */
    public HcbDialog setNegativeButton(CharSequence text) {
        return setNegativeButton(text, null);
    }

    public HcbDialog setNegativeButton(DialogInterface.OnClickListener listener) {
        return setNegativeButton(android.R.string.cancel, listener);
    }

    public HcbDialog setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
        mNeutralText = resId;
        mNeutralListener = listener;
        return this;
    }

    public HcbDialog setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mNeutralText = text;
        mNeutralListener = listener;
        return this;
    }

    public HcbDialog setNeutralButton(CharSequence text) {
        return setNeutralButton(text, null);
    }

    public HcbDialog setOnKeyListener(DialogInterface.OnKeyListener listener) {
        mKeyListener = listener;
        return this;
    }

    public HcbDialog setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        return this;
    }

    /**
     * Does nothing for a null or finishing activity; otherwise adds the fragment under the tag
     * "HcbDialog".
     */
    public void show(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        show(activity.getSupportFragmentManager(), "HcbDialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (mTitle != null) {
            builder.setTitle(text(context, mTitle));
        }
        if (mMessage != null) {
            builder.setMessage(text(context, mMessage));
        }
        // A custom view wins over the validated input, so setView turns the input off even when a
        // validator is set.
        if (mView != null) {
            builder.setView(mView);
        } else if (mValidator != null) {
            mEditText = new EditText(context);
            mEditText.setHint(mEditHint);
            builder.setView(mEditText);
        }
        if (mPositiveText != null) {
            builder.setPositiveButton(text(context, mPositiveText), mPositiveListener);
        }
        if (mNegativeText != null) {
            builder.setNegativeButton(text(context, mNegativeText), mNegativeListener);
        }
        if (mNeutralText != null) {
            builder.setNeutralButton(text(context, mNeutralText), mNeutralListener);
        }
        if (mKeyListener != null) {
            builder.setOnKeyListener(mKeyListener);
        }
        final AlertDialog dialog = builder.create();
        // Set on the built dialog because the builder offers no such option.
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        // AlertDialog's own button handling dismisses after any click. Its buttons exist only once
        // it is shown, so the positive listener is replaced in onShow, and that replacement is
        // what lets a failed check leave the dialog open.
        if (mValidator != null && mEditText != null) {
            // 输入校验不通过时保持弹窗
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    // Null when no positive text was set, so no button exists; the input then
                    // shows without any validation.
                    if (positive == null) {
                        return;
                    }
                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the live text on every press; if a validator that requires
                            // non-empty text is given an empty field, nothing happens and the
                            // dialog stays.
                            if (mValidator.validate(mEditText.getText())) {
                                if (mPositiveListener != null) {
                                    // The positive listener runs before the dismiss and receives
                                    // the still-open dialog and BUTTON_POSITIVE.
                                    mPositiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                                // dismissAllowingStateLoss avoids an IllegalStateException when
                                // the click lands after the activity has saved its state.
                                dismissAllowingStateLoss();
                            }
                        }
                    });
                }
            });
        }
        return dialog;
    }

    private static CharSequence text(Context context, Object value) {
        // An Integer is a string resource id resolved with getText, which keeps styling; anything
        // else is cast to CharSequence. For example, setTitle(R.string.x) stores a boxed Integer.
        return value instanceof Integer ? context.getText((Integer) value) : (CharSequence) value;
    }
}
