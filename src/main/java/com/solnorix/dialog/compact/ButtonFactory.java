/*
 * Builds the one-, two- or three-button rows for DialogActivity. Whatever its role, every button
 * posts an Event to the EventBus singleton with the dialog id and its TYPE, and then finishes the
 * activity it was built with.
 */
package com.solnorix.dialog.compact;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.solnorix.dialog.R;
import com.solnorix.dialog.model.DialogParams;

/**
 * Bottom buttons of DialogActivity. A click dispatches the button's event for the dialog id and
 * closes the activity.
 */
class ButtonFactory {

    static View createSingleButton(Activity activity, String dialogId, String text) {
        LinearLayout row = row(activity);
        // A lone button reports SINGLE, not CENTER.
        add(row, activity, dialogId, text, Event.TYPE.SINGLE);
        return row;
    }

    static View createTwoButtons(Activity activity, String dialogId, DialogParams params) {
        LinearLayout row = row(activity);
        add(row, activity, dialogId, params.leftBtnTxt, Event.TYPE.LEFT);
        add(row, activity, dialogId, params.rightBtnTxt, Event.TYPE.RIGHT);
        return row;
    }

    static View createThreeButtons(Activity activity, String dialogId, DialogParams params) {
        LinearLayout row = row(activity);
        add(row, activity, dialogId, params.leftBtnTxt, Event.TYPE.LEFT);
        // The middle button shows singleBtnTxt but reports CENTER rather than SINGLE.
        add(row, activity, dialogId, params.singleBtnTxt, Event.TYPE.CENTER);
        add(row, activity, dialogId, params.rightBtnTxt, Event.TYPE.RIGHT);
        return row;
    }

    private static LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    private static void add(LinearLayout row, final Activity activity, final String dialogId,
                            CharSequence text, final Event.TYPE type) {
        android.widget.TextView button = (android.widget.TextView) View.inflate(activity, R.layout.wlqq_dialog_button, null);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is dispatched before finish is called, so receivers get it while the
                // activity has not yet been finished.
                EventBus.getInstance().dispatch(new Event(dialogId, type));
                activity.finish();
            }
        });
        // A width of 0 with weight 1 splits the row evenly, giving each of three buttons a third.
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
}
