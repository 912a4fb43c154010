/*
 * Screen for typing a vehicle plate number on an on-screen grid instead of the system keyboard.
 * setupView reads the launch extras, builds the grid adapter and the length filter, and preloads
 * any given number; registerListeners wires grid taps, the delete and confirm buttons and a text
 * watcher. Every text change goes through onPlateNumberChanged, which either finishes with the
 * number or swaps the grid between region characters for the first position and number characters
 * after it. A saved number of at least seven characters is returned in the result intent under
 * PLATE_NUMBER_EXTRA.
 */
package com.solnorix.etc.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solnorix.analytics.Analytics;
import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;

public class ChoosePlateNumberActivity extends BaseActivity {
    private static final String EVENT_ID = "user_center";
    private static final String LABEL_OK = "queding";
    private static final String LABEL_DELETE = "shanchu";
    private static final String EXTRA_BOOLEAN_DISABLE_AUTO_COMPLETE = "disable_auto_complete";
    public static final String TITLE_EXTRA = "title_extra";
    public static final String PLATE_NUMBER_EXTRA = "plate_number_extra";
    public static final String EXTRA_INT_MAX_NUMBER_LENGTH = "max_length";
    /**
     * Seven is both the shortest plate accepted on save and the default maximum length. A maximum
     * of eight switches the screen to the layout where the delete key sits inside the grid.
     */
    private static final int MIN_PLATE_NUMBER_LENGTH = 7;
    public static final int MAX_NEW_ENERGY_PLATE_NUMBER_LENGTH = 8;

    private EditText mPlateNumberEditText;
    private TextView mCancelTextView;
    private GridView mPlateNumberGridView;
    private ChoosePlateNumberAdapter mPlateNumberAdapter;
    private int mMaxNumberLength = MIN_PLATE_NUMBER_LENGTH;//默认7位
    private boolean mDisableAutoComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //尝试隐藏系统软键盘
        try {
            // The cast throws if the base context is not an Activity; the catch logs the stack
            // trace so creation still continues.
            Activity parent = (Activity) getBaseContext();
            if (parent != null) {
                parent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获取焦点,可编辑状态
        mPlateNumberEditText.requestFocus();
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        mPlateNumberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In eight-character mode the last grid cell is the backspace key, so a tap on it
                // deletes instead of inserting its label.
                if (isEnableDeleteInPan() && mPlateNumberAdapter.getCount() - 1 == position) {
                    deleteLastNumber();
                    return;
                }

                TextView textView = view.findViewById(R.id.textView);
                if (mPlateNumberEditText.isFocused()) {
                    int start = mPlateNumberEditText.getSelectionStart();
                    // Inserts the tapped cell's text at the cursor rather than appending it.
                    // Nothing is inserted while the field lacks focus.
                    mPlateNumberEditText.getText().insert(start, textView.getText());
                } else if (mPlateNumberEditText.isFocused()) {
                    int start = mPlateNumberEditText.getSelectionStart();
                    mPlateNumberEditText.getText().insert(start, textView.getText());
                }
            }
        });

        mPlateNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including grid inserts and deletes, so the grid contents and
                // the auto-finish check stay in step with the text.
                onPlateNumberChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPlateNumberEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //避免聚焦停留在默认的系统键盘上
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Returning true consumes the touch, so the field never handles it itself; taps
                // cannot move the cursor or raise the keyboard.
                return true;
            }
        });

        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barLeftClick();
            }
        });

        findViewById(com.lorvonix.lib.advert.view.R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent2BI(EVENT_ID, LABEL_OK, null);
                // Uses the same minimum-length check as auto-completion, so a short number shows a
                // toast and the screen stays open.
                savePlateNumberAndExit(mPlateNumberEditText.getText().toString());
            }
        });

        findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLastNumber();
            }
        });
    }

    private void savePlateNumberAndExit(String plateNumber) {
        // Only the lower bound is checked here, because the length filter set in setupView already
        // caps the upper one. Example: with six characters, the toast shows and no result is set.
        if (plateNumber.length() < MIN_PLATE_NUMBER_LENGTH) {
            ToastManager.getInstance().show(R.string.plate_number_too_length);
            return;
        }

        // The result reuses the launching intent, so its other extras, such as the title and max
        // length, travel back with the plate number.
        setResult(Activity.RESULT_OK, getIntent().putExtra(PLATE_NUMBER_EXTRA, plateNumber));
        ChoosePlateNumberActivity.this.finish();
    }

    private void deleteLastNumber() {
        Analytics.getInstance().trackEvent2BI(EVENT_ID, LABEL_DELETE, null);
        // Deletes the one character before the cursor, which is not necessarily the last one. At
        // position zero there is nothing before the cursor, so nothing happens.
        int index = mPlateNumberEditText.getSelectionStart();
        if (index > 0) {
            mPlateNumberEditText.getText().delete(index - 1, index);
        }
    }

    private void onPlateNumberChanged(String s) {
        // True only when the text has exactly reached the maximum length. With auto-complete on,
        // that finishes the screen at once, for example on the seventh character in default mode.
        boolean hasInput = mPlateNumberEditText.getText().toString().length() == mMaxNumberLength;
        if (!mDisableAutoComplete && hasInput) {
            savePlateNumberAndExit(s);
        } else {
            updatePlateNumberPan();
        }
    }

    private void updatePlateNumberPan() {
        int index = mPlateNumberEditText.getSelectionStart();
        String[] data;

        // The region set is offered only for the first character, when the field is empty or the
        // cursor sits at its start. Any later position gets the number set.
        if (mPlateNumberEditText.getText().toString().length() == 0 || index == 0) {
            data = getResources().getStringArray(R.array.login_regionArray);
        } else {
            data = getResources().getStringArray(R.array.login_numberArray);
        }

        mPlateNumberAdapter.setData(data);
    }

    @Override
    protected void setupView() {
        super.setupView();
        mPlateNumberEditText = findViewById(R.id.plate_number_textview);
        mCancelTextView = findViewById(R.id.cancelButton);
        mPlateNumberGridView = findViewById(R.id.gridview);

        mDisableAutoComplete = getIntent().getBooleanExtra(EXTRA_BOOLEAN_DISABLE_AUTO_COMPLETE, false);
        mMaxNumberLength = getIntent().getIntExtra(EXTRA_INT_MAX_NUMBER_LENGTH, MIN_PLATE_NUMBER_LENGTH);

        String[] data = getResources().getStringArray(R.array.login_regionArray);
        mPlateNumberAdapter = new ChoosePlateNumberAdapter(ChoosePlateNumberActivity.this, data, isEnableDeleteInPan());
        // Eight-character mode hides the separate delete button, because the grid's last cell
        // deletes instead, and shows the confirm button. Any other maximum does the reverse.
        if (isEnableDeleteInPan()) {
            findViewById(R.id.deleteButton).setVisibility(View.INVISIBLE);
            findViewById(com.lorvonix.lib.advert.view.R.id.btn_ok).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.deleteButton).setVisibility(View.VISIBLE);
            findViewById(com.lorvonix.lib.advert.view.R.id.btn_ok).setVisibility(View.INVISIBLE);
        }

        mPlateNumberGridView.setAdapter(mPlateNumberAdapter);
        // Caps input at the maximum, so further grid inserts are dropped once it is reached.
        mPlateNumberEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxNumberLength)});

        if (getIntent().hasExtra(PLATE_NUMBER_EXTRA)) {
            String number = getIntent().getStringExtra(PLATE_NUMBER_EXTRA);
            mPlateNumberEditText.setText(number);
            // Moves the cursor to the end so grid inserts append. The grid is then refreshed
            // because a non-empty field with a non-zero cursor needs the number set.
            mPlateNumberEditText.setSelection(mPlateNumberEditText.getText().length());
            updatePlateNumberPan();
        }

        String title = getIntent().getStringExtra(TITLE_EXTRA);
        if (!StringUtils.isEmpty(title)) {
            ((TextView) findViewById(androidx.activity.R.id.title)).setText(title);
        }
    }

    /**
     * Delete-in-grid mode is tied to an exact maximum of eight; any other value, including seven,
     * keeps the separate delete button.
     */
    private boolean isEnableDeleteInPan() {
        return mMaxNumberLength == MAX_NEW_ENERGY_PLATE_NUMBER_LENGTH;
    }

    @Override
    protected int getTitleResourceId() {
        return 0;
    }

    @Override
    public String getPageAlias() {
        return "ChoosePlateNumberActivity";
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_choose_plate_number;
    }

    public static void startForResult(Activity activity, String number, boolean useMaxPlateNumberLength, int requestCode) {
        startForResult(activity,number,null,useMaxPlateNumberLength,requestCode);
    }

    public static void startForResult(Activity activity, String number, String title, boolean useMaxPlateNumberLength, int requestCode) {
        final Intent intent = new Intent(activity, ChoosePlateNumberActivity.class);
        // Chooses eight or seven as the maximum. Auto-complete is always disabled here, so
        // reaching the maximum length does not by itself finish a screen opened through these
        // helpers.
        intent.putExtra(EXTRA_INT_MAX_NUMBER_LENGTH, useMaxPlateNumberLength ? MAX_NEW_ENERGY_PLATE_NUMBER_LENGTH : MIN_PLATE_NUMBER_LENGTH);
        intent.putExtra(PLATE_NUMBER_EXTRA, number);
        intent.putExtra(TITLE_EXTRA, title);
        intent.putExtra(EXTRA_BOOLEAN_DISABLE_AUTO_COMPLETE, true);
        activity.startActivityForResult(intent, requestCode);
    }

}
