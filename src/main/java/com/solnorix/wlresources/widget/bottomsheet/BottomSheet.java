/*
 * Bottom-anchored DialogFragment whose chained setters fill one SheetParams. Nothing is built
 * until onCreateDialog and onCreateView read it, so setters must run before show, and later
 * changes do not reach a sheet already on screen. onCreateDialog configures a plain title-less
 * Dialog. onCreateView inflates the layout and fills the title, the three buttons and the content.
 * onStart pins the window to the bottom at full width, and cancel and dismiss are relayed from the
 * fragment callbacks to the stored listeners.
 */
package com.solnorix.wlresources.widget.bottomsheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnorix.wlresources.R;

import java.util.List;

/**
 * Sheet at the bottom of the screen: an optional title between a top-left and a top-right button,
 * a content (titled items, an adapter or a custom view) and an optional bottom button. T is the
 * content's type.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class BottomSheet<T> extends DialogFragment {
    // Holds the whole configuration in this instance only; none of it is written to the fragment's
    // arguments.
    private final SheetParams params = new SheetParams();
    // Kept outside params and handed to the dialog as is, null included.
    private Dialog.OnShowListener mShowListener;

    public BottomSheet<T> setTitle(int resId) {
        params.titleResId = resId;
        return this;
    }

    // When both a resource id and text are set, the id wins in onCreateView.
    public BottomSheet<T> setTitle(CharSequence title) {
        params.title = title;
        return this;
    }

    public BottomSheet<T> setItems(T items, SheetCallbacks.IndexCallback listener) {
        // items must be a List or this cast throws ClassCastException. The adapter built here
        // replaces any adapter set earlier, and a later setAdapter replaces it in turn.
        params.items = (List) items;
        params.itemListener = listener;
        params.adapter = new Adapter(params);
        return this;
    }

    public BottomSheet<T> setAdapter(RecyclerView.Adapter adapter) {
        params.adapter = adapter;
        return this;
    }

    // A view takes precedence over any adapter; only one content is shown.
    public BottomSheet<T> setView(View view) {
        params.view = view;
        return this;
    }

    public BottomSheet<T> setContentView(View view) {
        return setView(view);
    }

    public BottomSheet<T> setTopLeftButton(int resId, SheetCallbacks.ButtonClickListener listener) {
        params.topLeftResId = resId;
        params.topLeftListener = listener;
        return this;
    }

    public BottomSheet<T> setTopLeftButton(CharSequence text, SheetCallbacks.ButtonClickListener listener) {
        params.topLeftText = text;
        params.topLeftListener = listener;
        return this;
    }

    public BottomSheet<T> setTopRightButton(int resId, SheetCallbacks.ButtonClickListener listener) {
        params.topRightResId = resId;
        params.topRightListener = listener;
        return this;
    }

    public BottomSheet<T> setTopRightButton(CharSequence text, SheetCallbacks.ButtonClickListener listener) {
        params.topRightText = text;
        params.topRightListener = listener;
        return this;
    }

    public BottomSheet<T> setBottomButton(int resId, SheetCallbacks.ButtonClickListener listener) {
        params.bottomResId = resId;
        params.bottomListener = listener;
        return this;
    }

    public BottomSheet<T> setBottomButton(CharSequence text, SheetCallbacks.ButtonClickListener listener) {
        params.bottomText = text;
        params.bottomListener = listener;
        return this;
    }

    // Values below 1 are treated as one column when the grid is built, so 0 gives a single-column
    // list.
    public void setColumns(int columns) {
        params.columns = columns;
    }

    // Applied as the content's exact height in pixels, not as an upper bound; 0 or less keeps the
    // layout's own height.
    public void setMaxHeight(int maxHeight) {
        params.maxHeight = maxHeight;
    }

    public void setHorizontalDivider(boolean show) {
        params.horizontalDivider = show;
    }

    public void setVerticalDivider(boolean show) {
        params.verticalDivider = show;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        params.canceledOnTouchOutside = cancel;
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        mShowListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        params.dismissListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        params.cancelListener = listener;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        params.keyListener = listener;
    }

    // Does nothing for a null or finishing activity; otherwise adds the fragment under the tag
    // "BottomSheet".
    public void show(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        show(activity.getSupportFragmentManager(), "BottomSheet");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        // Must be requested before any content is set, which DialogFragment does afterwards with
        // the view from onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside);
        dialog.setOnShowListener(mShowListener);
        dialog.setOnKeyListener(params.keyListener);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.hcb_bottom_sheet, container, false);
        TextView title = root.findViewById(R.id.hcb_bottom_sheet_title);
        // The resource id is checked before the text; with neither, the title is hidden with GONE.
        if (params.titleResId != 0) {
            title.setText(params.titleResId);
        } else if (params.title != null) {
            title.setText(params.title);
        } else {
            title.setVisibility(View.GONE);
        }
        // Each button reports its position to its listener: top-left as BUTTON_NEGATIVE, top-right
        // as BUTTON_POSITIVE and bottom as BUTTON_NEUTRAL.
        bindButton(root.findViewById(R.id.hcb_bottom_sheet_top_left), params.topLeftResId, params.topLeftText,
                params.topLeftListener, DialogInterface.BUTTON_NEGATIVE);
        bindButton(root.findViewById(R.id.hcb_bottom_sheet_top_right), params.topRightResId, params.topRightText,
                params.topRightListener, DialogInterface.BUTTON_POSITIVE);
        bindButton(root.findViewById(R.id.hcb_bottom_sheet_bottom), params.bottomResId, params.bottomText,
                params.bottomListener, DialogInterface.BUTTON_NEUTRAL);

        FrameLayout content = root.findViewById(R.id.hcb_bottom_sheet_content);
        if (params.view != null) {
            // A view still attached to an earlier parent, for example from a previous showing of
            // this sheet, would make addView throw IllegalStateException, so it is detached first.
            if (params.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) params.view.getParent()).removeView(params.view);
            }
            content.addView(params.view);
        } else if (params.adapter != null) {
            RecyclerView list = new RecyclerView(requireContext());
            list.setLayoutManager(new GridLayoutManager(requireContext(), Math.max(1, params.columns)));
            // DividerItemDecoration.VERTICAL draws lines between rows, which are the horizontal
            // dividers; HORIZONTAL draws lines between columns and is added only when there is
            // more than one column.
            if (params.horizontalDivider) {
                list.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
            }
            if (params.verticalDivider && params.columns > 1) {
                list.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.HORIZONTAL));
            }
            list.setAdapter(params.adapter);
            content.addView(list);
        }
        if (params.maxHeight > 0) {
            // Changes the height in the content frame's existing layout params, which it has as a
            // child of the inflated root.
            content.getLayoutParams().height = params.maxHeight;
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment shows no dialog, and then the window is left alone.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // Clearing the default window background and matching the parent width lets the sheet
            // span the bottom of the screen; this is reapplied on every start.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // DialogFragment takes the dialog's own cancel and dismiss listeners, so the stored
        // listeners are called from these overrides after the super calls.
        super.onCancel(dialog);
        if (params.cancelListener != null) {
            params.cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (params.dismissListener != null) {
            params.dismissListener.onDismiss(dialog);
        }
    }

    private void bindButton(TextView button, int resId, CharSequence text,
                            final SheetCallbacks.ButtonClickListener listener, final int which) {
        // A button with neither a resource id nor text is hidden; the resource id wins when both
        // are set.
        if (resId == 0 && text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        if (resId != 0) {
            button.setText(resId);
        } else {
            button.setText(text);
        }
        // A click never dismisses the sheet by itself; the listener gets the sheet and must
        // dismiss it. A button with text but no listener does nothing when clicked.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClick(BottomSheet.this, which);
                }
            }
        });
    }
}
