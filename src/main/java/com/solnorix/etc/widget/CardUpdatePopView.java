/*
 * Pop-up banner view that inflates its own layout to fill itself and reacts to two taps. The close
 * icon only hides the view. The background picture first sends a guidance-status update request,
 * then calls PrepaidCardHelper.openTransferGuide, then hides the view. Both constructors run the
 * same setup, so the view behaves the same whether it is built in code or from XML.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.debitcard.request.UpdateProductUpdateGuidanceStatusTask;
import com.solnorix.etc.module.debitcard.PrepaidCardHelper;
import com.solnorix.phantom.plugin.etc.R;

import java.util.HashMap;
import java.util.Map;

public class CardUpdatePopView extends LinearLayout {
    private Context mContext;
    private LinearLayout mLlBgPic;
    private ImageView mIvClose;

    public CardUpdatePopView(Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    public CardUpdatePopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialize();
    }

    private void initialize() {
        // Clears any existing children first, so the view holds only the freshly inflated layout.
        removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated with attachToRoot false so it can be added below with explicit MATCH_PARENT
        // params instead of the layout's own. The findViewById lookups that follow search this
        // view, so they only find anything after addView.
        View child = inflater.inflate(R.layout.card_update_pop_view, this, false);
        if (child != null) {
            addView(child, params);
            mLlBgPic = (LinearLayout) findViewById(R.id.ll_bg_pic);
            mIvClose = (ImageView) findViewById(R.id.iv_close);
            registerListener();
        }
    }

    private void registerListener() {
        // One listener serves both views and picks the action by view id; any other id falls to
        // default and does nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_close:
                        setVisibility(GONE);
                        break;
                    case R.id.ll_bg_pic:
                        updateGuidanceStatus();
                        PrepaidCardHelper.openTransferGuide();
                        setVisibility(GONE);
                        break;
                    default:
                        break;
                }
            }
        };

        if (mIvClose != null) {
            mIvClose.setOnClickListener(listener);
        }

        if (mLlBgPic != null) {
            mLlBgPic.setOnClickListener(listener);
        }
    }

    /**
     * Posts a request with an empty parameter map. Both callbacks only defer to the task's base
     * behaviour, so the outcome does not change this view.
     */
    public void updateGuidanceStatus() {
        Map<String, Object> params = new HashMap<>();

        new UpdateProductUpdateGuidanceStatusTask(null) {
            @Override
            protected void onSucceed(String response) {
                super.onSucceed(response);
            }

            @Override
            protected void onError() {
                super.onError();
            }
        }.execute(new RequestParams(params));
    }
}
