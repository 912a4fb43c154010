/*
 * Draws a dialog-style panel as an ordinary view inside the host layout, shown and hidden by
 * switching its own visibility rather than by opening a window. The constructors inflate the panel
 * and cache its child views. The setters then write straight to those views, so they take effect
 * at once, whether or not the panel is visible. Tapping confirm or cancel hides the panel and then
 * calls the matching listener. Tapping the root frame hides the panel only while it is cancelable.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.phantom.plugin.etc.R;

/**
 * desc: ETC DialogView，用一个View代替Dialog，跟着Activity走
 */
public class DialogView extends LinearLayout {

    /**
     * Used by the inflater in initialize. Both constructors set it before initialize runs.
     */
    private Context mContext;
    private FrameLayout mRlRoot;
    private TextView mTvTitle;
    private TextView mTvContext;
    private Button mBtnCancel;
    private Button mBtnOk;
    private LinearLayout mLlTitle;
    private View mBtnCenterLine;
    private View mTopLine;

    private View.OnClickListener mOkListener;
    private View.OnClickListener mCancelListener;
    /**
     * 是否可以点击取消
     */
    private boolean mCancel = true;

    public DialogView(Context context) {
        super(context);
        this.mContext = context;
        initialize();
    }

    public DialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initialize();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initialize() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Clearing children first keeps the panel to a single inflated copy of the layout.
        this.removeAllViews();
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated without attaching, so it can be added with explicit MATCH_PARENT params. The
        // child lookups below run only when inflation returns a view.
        View view = inflater.inflate(R.layout.etc_dialog_view, this, false);
        if (view != null) {
            addView(view, params);
            mRlRoot = (FrameLayout) findViewById(R.id.fl_root);
            mTvTitle = (TextView) findViewById(R.id.title_text);
            mTvContext = (TextView) findViewById(R.id.content_text);
            mBtnCancel = (Button) findViewById(R.id.cancel_button);
            mBtnOk = (Button) findViewById(R.id.confirm_button);
            mLlTitle = (LinearLayout) findViewById(R.id.ll_title);
            mBtnCenterLine = findViewById(R.id.view_center);
            mTopLine = findViewById(R.id.line_top);

            // A tap that lands on the root frame itself closes the panel only while mCancel is
            // true.
            mRlRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCancel) {
                        setVisibility(GONE);
                    }
                }
            });

            // Each button hides the panel before its listener runs. With a null listener, a tap
            // only hides the panel.
            mBtnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibility(GONE);
                    if (mCancelListener != null) {
                        mCancelListener.onClick(v);
                    }
                }
            });

            mBtnOk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibility(GONE);
                    if (mOkListener != null) {
                        mOkListener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * Only makes the panel visible. Texts and listeners set earlier stay as they were.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    public void showTopLine(boolean isShow) {
        if (isShow) {
            if (mTopLine != null) {
                mTopLine.setVisibility(VISIBLE);
            }
        } else {
            if (mTopLine != null) {
                mTopLine.setVisibility(GONE);
            }
        }
    }


    /**
     * The center divider follows the confirm button, so hiding confirm leaves the cancel button
     * without a separator.
     */
    public void setShowConfirmButton(boolean show) {
        if (show) {
            if (mBtnCenterLine != null) {
                mBtnCenterLine.setVisibility(VISIBLE);
            }
            if (mBtnOk != null) {
                mBtnOk.setVisibility(VISIBLE);
            }
        } else {
            if (mBtnCenterLine != null) {
                mBtnCenterLine.setVisibility(GONE);
            }
            if (mBtnOk != null) {
                mBtnOk.setVisibility(GONE);
            }
        }
    }

    public void setCancelable(boolean cancel) {
        this.mCancel = cancel;
    }

    public void setContentText(String content) {
        if (mTvContext != null) {
            mTvContext.setText(content);
        }
    }

    public void setConfirmText(String ok) {
        if (mBtnOk != null) {
            mBtnOk.setText(ok);
        }
    }

    public void setCancelText(String cancel) {
        if (mBtnCancel != null) {
            mBtnCancel.setText(cancel);
        }
    }

    /**
     * Takes a color resource id. If the id cannot be resolved, the exception is printed and the
     * button keeps its current color.
     */
    public void setConfirmButtonTextColor(int id) {
        if (mBtnOk != null) {
            try {
                int color = getContext().getResources().getColor(id);
                mBtnOk.setTextColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * 设置标题的字体
     *
     * @param size 单位是sp
     */
    public void setTitleTextSize(float size) {
        if (mTvTitle != null) {
            mTvTitle.setTextSize(size);
        }
    }

    /**
     * Toggles the whole title container, not just the title text view.
     */
    public void showTitle(boolean visible) {
        if (visible) {
            if (mLlTitle != null) {
                mLlTitle.setVisibility(VISIBLE);
            }
        } else {
            if (mLlTitle != null) {
                mLlTitle.setVisibility(GONE);
            }
        }
    }

    /**
     * Both listeners are read at click time, so they can be set or replaced at any point.
     */
    public void setCancelClickListener(OnClickListener listener) {
        this.mCancelListener = listener;
    }

    public void setConfirmClickListener(OnClickListener listener) {
        this.mOkListener = listener;
    }
}
