package com.solnorix.wlresources.widget.bottomsheet;

import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solnorix.wlresources.R;

import java.util.List;

/**
 * A builder class as same as <code>AlertDialog.Builder</code>. You use this helper to build a dialog for you.
 */
public class BottomSheetBuilder<T> {

    /**
     * Stays null until a set* method runs, and each set* call replaces the sheet built before it.
     */
    BottomSheet sheet;

    private int columns = 1;
    private int maxHeight = 0;
    private boolean horizontalDivider = true;
    private boolean verticalDivider = true;
    private boolean canceledOnTouchOutside = true;
    private boolean cancelable = true;

    private DialogInterface.OnShowListener showListener = null;
    private DialogInterface.OnDismissListener dismissListener = null;
    private DialogInterface.OnCancelListener cancelListener = null;
    private DialogInterface.OnKeyListener keyListener = null;

    /**
     * Return a builder with the titled items and a close button.
     *
     * @param items    The items to build.
     * @param listener A listener to call back when some items select.
     */
    public BottomSheetBuilder setItems(List<ItemLabels.Titled> items, final BottomSheetCallbacks.ItemClickListener listener) {
        // The close button always dismisses, whatever the listener. With a null listener, item
        // clicks do nothing.
        sheet = new BottomSheet<List<ItemLabels.Titled>>().setBottomButton(R.string.hcb_bottom_sheet_button_close, (dialog, which) -> {
            dialog.dismiss();
        }).setItems(items, (index) -> {
            if (listener != null) {
                listener.onItemClick(index);
            }
        });
        return this;
    }

    /**
     * One text makes the bottom button. Two make top-left and top-right. Three or more make left,
     * right and bottom, and texts past the third are ignored. No texts means no buttons.
     */
    private void setButtons(BottomSheet sheet, final BottomSheetCallbacks.SheetButtonListener listener, CharSequence... texts) {
        int length = texts.length;
        if (length == 0) {
            return;
        }

        switch (length) {
            case 1:
                sheet.setBottomButton(texts[0], (dialog, which) -> {
                    if (listener != null) {
                        // Listeners receive this builder rather than the sheet that fired the
                        // click.
                        listener.onBottomClick(this);
                    }
                });
                return;

            case 2:
                sheet.setTopLeftButton(texts[0], (dialog, which) -> {
                    if (listener != null) {
                        listener.onTopLeftClick(this);
                    }
                }).setTopRightButton(texts[1], (dialog, which) -> {
                    if (listener != null) {
                        listener.onTopRightClick(this);
                    }
                });
                return;

            default:
                break;
        }
        // Only lengths of three or more reach here, so indexes 0 to 2 are present.
        sheet.setBottomButton(texts[2], (dialog, which) -> {
            if (listener != null) {
                listener.onBottomClick(this);
            }
        });
        sheet.setTopLeftButton(texts[0], (dialog, which) -> {
            if (listener != null) {
                listener.onTopLeftClick(this);
            }
        }).setTopRightButton(texts[1], (dialog, which) -> {
            if (listener != null) {
                listener.onTopRightClick(this);
            }
        });
    }

    /**
     * Same layout rules as setButtons, but with string resource ids instead of texts.
     */
    private void setButtonResources(BottomSheet sheet, final BottomSheetCallbacks.SheetButtonListener listener, int... resIds) {
        int length = resIds.length;
        if (length == 0) {
            return;
        }

        switch (length) {
            case 1:
                sheet.setBottomButton(resIds[0], (dialog, which) -> {
                    if (listener != null) {
                        listener.onBottomClick(this);
                    }
                });
                return;

            case 2:
                sheet.setTopLeftButton(resIds[0], (dialog, which) -> {
                    if (listener != null) {
                        listener.onTopLeftClick(this);
                    }
                }).setTopRightButton(resIds[1], (dialog, which) -> {
                    if (listener != null) {
                        listener.onTopRightClick(this);
                    }
                });
                return;

            default:
                break;
        }
        sheet.setBottomButton(resIds[2], (dialog, which) -> {
            if (listener != null) {
                listener.onBottomClick(this);
            }
        });
        sheet.setTopLeftButton(resIds[0], (dialog, which) -> {
            if (listener != null) {
                listener.onTopLeftClick(this);
            }
        }).setTopRightButton(resIds[1], (dialog, which) -> {
            if (listener != null) {
                listener.onTopRightClick(this);
            }
        });
    }

    /**
     * Build a dialog with the adapter.
     *
     * @param adapter      The adapter to control the list items view.
     * @param titleResId   The res id of the title.
     * @param listener     A listener to call back when the button clicked.
     * @param buttonResIds The res ids of buttons. : the 1st is Left, 2nd is Right and 3rd is Bottom.
     */
    @SuppressWarnings("rawtypes")
    public BottomSheetBuilder setAdapter(RecyclerView.Adapter adapter, int titleResId, final BottomSheetCallbacks.SheetButtonListener listener, int... buttonResIds) {
        // The title is set before the buttons, and the buttons are skipped when no ids are given.
        sheet = new BottomSheet<RecyclerView.Adapter>().setTitle(titleResId).setAdapter(adapter);
        setButtonResources(sheet, listener, buttonResIds);
        return this;
    }

    /**
     * Build a dialog with the custom view.
     *
     * @param view      A view to build this dialog with.
     * @param titleRes  The title.
     * @param listener  A listener to call back when the button clicked.
     * @param bottomRes The buttons' text: a single one is Bottom, else the 1st is Left, 2nd is Right and 3rd is Bottom.
     */
    public BottomSheetBuilder setView(View view, CharSequence titleRes, final BottomSheetCallbacks.SheetButtonListener listener, CharSequence... bottomRes) {
        sheet = new BottomSheet<View>().setTitle(titleRes).setView(view);
        setButtons(sheet, listener, bottomRes);
        return this;
    }

    /**
     * Build a dialog with a custom view.
     */
    public BottomSheetBuilder setCustomView(View view) {
        sheet = new BottomSheet<View>().setView(view);
        return this;
    }

    /**
     * Show this dialog.
     */
    public void show(FragmentActivity activity) {
        // If no set* method was called, showing does nothing.
        if (sheet == null) {
            return;
        }
        // A value of 1 column or a maxHeight of 0 is not forwarded, so the sheet keeps its own
        // setting.
        if (columns > 1) {
            sheet.setColumns(columns);
        }
        if (maxHeight != 0) {
            sheet.setMaxHeight(maxHeight);
        }
        sheet.setHorizontalDivider(horizontalDivider);
        sheet.setVerticalDivider(verticalDivider);
        sheet.setCanceledOnTouchOutside(canceledOnTouchOutside);
        sheet.setCancelable(cancelable);
        // These are passed even when null.
        sheet.setOnShowListener(showListener);
        sheet.setOnDismissListener(dismissListener);
        sheet.setOnCancelListener(cancelListener);
        sheet.setOnKeyListener(keyListener);
        sheet.show(activity);
    }

    public void dismiss() {
        // Does nothing if no sheet was ever built.
        if (sheet == null) {
            return;
        }
        sheet.dismiss();
    }
}
