/*
 * Shows the first ad's description as text and hides the whole view when that description is
 * empty. Otherwise it makes the whole view clickable, handing each click with the ad to
 * DefaultAdHandle.reportAndHandleClick.
 */
package com.lorvonix.biz.advertisement.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorvonix.biz.advertisement.AbsAdvertisementView;
import com.lorvonix.biz.advertisement.Advertisement;
import com.lorvonix.biz.advertisement.DefaultAdHandle;
import com.lorvonix.biz.advertisement.R;

import java.util.List;

/**
 * 文字广告
 */
public class AdvertisementTextView extends AbsAdvertisementView {

    private TextView mTv;

    public AdvertisementTextView(Context context) {
        super(context);
    }

    public AdvertisementTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvertisementTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.advertisement_layout_text;
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mTv = (TextView) findViewById(R.id.tv);
    }

    @Override
    protected void onAdDataReady(List<Advertisement> datas) {
        // Only the first ad is used; it is final so the click listener below can capture it.
        final Advertisement advertisement = datas.get(0);
        if (TextUtils.isEmpty(advertisement.description)) {
            setVisibility(GONE);
            return;
        }
        mTv.setText(advertisement.description);

        // The listener is on the whole view, not only the text, and each new batch of data
        // replaces it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DefaultAdHandle.getInstance().reportAndHandleClick(getContext(), advertisement);
            }
        });
    }

    /**
     * 返回内部的 textview,用于给 textview 注册 applySkin 等后的调用
     * 如 adv.getRealTextView().setTextColor(Color.XXX); 即可解决广告设置颜色的问题
     *
     * @return
     */
    public TextView getRealTextView() {
        // Gives callers the inner view for styling, such as text colour from a skin.
        return mTv;
    }
}
