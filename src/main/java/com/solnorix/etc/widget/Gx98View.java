/*
 * Shows a guidance panel that offers a bound card either a recharge step or an activation step.
 * queryFirstOrderInfo hides the panel and checks a config switch and the card number prefix. It
 * then asks the server for first-order info and, on success, picks a mode and calls set98Mode.
 * set98Mode fills the tip text from config, falling back to a string resource, switches which
 * controls are visible and shows the panel. Each button and the close image hide the panel again
 * and pass the click to the listener from setCallListener, which tells them apart by view id.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.http.task.HttpTask;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.FirstOrderInfo;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.phantom.plugin.etc.R;

import java.util.HashMap;

/**
 * 广西98卡升级引导（充值/激活）
 */
public class Gx98View extends LinearLayout {
    //广西98调起充值标记-去充值
    private static final int GX_98_RECHARGE = 1;
    //广西98调起充值标记-去激活
    private static final int GX_98_ACTIVE = 2;

    private Context mContext;
    private TextView mTv98Tip;
    private Button mBtn98Active;
    private Button mBtn98Cancel;
    private Button mBtn98Recharge;

    private LinearLayout mLlActive;
    private ImageView mImg98Close;

    /**
     * May be null; clicks then only hide the panel. When set, it gets the clicked view after the
     * panel has already hidden itself.
     */
    private OnClickListener mCallClickListener;
    /**
     * Holds the last mode passed to set98Mode, 0 until then. Values other than 1 or 2 leave the
     * child views as they were.
     */
    private int mMode = 0;

    public Gx98View(Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    public Gx98View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialize();
    }

    private void initialize() {
        // Clears any earlier children so the inflated layout is the only child.
        removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final LayoutParams subParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Inflated with attachToRoot false so it can be added below with explicit MATCH_PARENT
        // params.
        View subView = inflater.inflate(R.layout.guangxi98_view, this, false);
        if (subView != null) {
            addView(subView, subParams);
            // These lookups search this view's subtree, so they only find the children after
            // addView. A missing id leaves its field null, which the later null checks allow for.
            mTv98Tip = findViewById(R.id.tv_98_tip);
            mLlActive = findViewById(R.id.ll_active);
            mBtn98Cancel = findViewById(R.id.btn_98_cancel);
            mBtn98Active = findViewById(R.id.btn_98_active);
            mBtn98Recharge = findViewById(R.id.btn_98_recharge);
            mImg98Close = findViewById(R.id.img_98_close);
            registerListener();
        }
    }

    public void setCallListener(OnClickListener listener) {
        mCallClickListener = listener;
    }

    /**
     * Any mode, even an unknown one, ends by making the panel visible. Recharge mode shows the
     * recharge button and close image and hides the active row; activation mode does the opposite.
     */
    public void set98Mode(int mode) {
        mMode = mode;
        if (mMode == GX_98_RECHARGE) {
            if (mTv98Tip != null) {
                // An empty value, which is also the default when the key is absent, falls back to
                // the packaged string.
                String content = ConfigManager.getString("etc_guangxi_98_content", "");
                if (TextUtils.isEmpty(content)) {
                    mTv98Tip.setText(mContext.getResources().getString(R.string.upgrade_98_card_content));
                } else {
                    mTv98Tip.setText(content);
                }
            }
            if (mLlActive != null) {
                mLlActive.setVisibility(GONE);
            }
            if (mBtn98Recharge != null) {
                mBtn98Recharge.setVisibility(VISIBLE);
            }
            if (mImg98Close != null) {
                mImg98Close.setVisibility(VISIBLE);
            }
        } else if (mMode == GX_98_ACTIVE) {
            if (mTv98Tip != null) {
                String content = ConfigManager.getString("etc_guangxi_98_active", "");
                if (TextUtils.isEmpty(content)) {
                    mTv98Tip.setText(mContext.getResources().getString(R.string.upgrade_98_card_active));
                } else {
                    mTv98Tip.setText(content);
                }
            }
            if (mLlActive != null) {
                mLlActive.setVisibility(VISIBLE);
            }
            if (mBtn98Recharge != null) {
                mBtn98Recharge.setVisibility(GONE);
            }
            if (mImg98Close != null) {
                mImg98Close.setVisibility(GONE);
            }
        }
        setVisibility(VISIBLE);
    }

    private void registerListener() {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four ids share one branch here; only the outer listener acts on which one
                // was tapped.
                switch (v.getId()) {
                    case R.id.btn_98_active:
                    case R.id.btn_98_cancel:
                    case R.id.btn_98_recharge:
                    case R.id.img_98_close:
                        setVisibility(GONE);
                        if (mCallClickListener != null) {
                            mCallClickListener.onClick(v);
                        }
                        break;
                }
            }
        };

        if (mBtn98Cancel != null) {
            mBtn98Cancel.setOnClickListener(listener);
        }

        if (mBtn98Active != null) {
            mBtn98Active.setOnClickListener(listener);
        }

        if (mBtn98Recharge != null) {
            mBtn98Recharge.setOnClickListener(listener);
        }

        if (mImg98Close != null) {
            mImg98Close.setOnClickListener(listener);
        }
    }

    /**
     * 判断卡是否首笔状态标记
     *
     * @param cardNo 卡号
     */
    public void queryFirstOrderInfo(final String cardNo) {
        //隐藏该引导view
        setVisibility(GONE);
        //判断该接口是否开启，默认开启
        String queryFirstOrderInfoSwitch = ConfigManager.getString("etc_gx_98_order_info", "true");
        // Only the exact string "false" turns the query off; any other value, or a missing key,
        // keeps it on.
        if ("false".equals(queryFirstOrderInfoSwitch)) {
            return;
        }
        // A card number without the prefix from GUANG_XI.getNetNo() is skipped, and the panel
        // stays hidden.
        if (!cardNo.startsWith(CardHandleClient.EtcChannel.GUANG_XI.getNetNo())) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("cardNo", cardNo);
        new HttpTask<FirstOrderInfo>(null) {
            @Override
            protected void onSucceed(FirstOrderInfo result) {
                super.onSucceed(result);
                // Every condition must hold: a card is bound, the response's card is still the
                // bound card, isHcbCard is "true" and gxChangeSuccess is "false".
                if (result != null && BindCardStore.hasBindCard()) {
                    if (cardNo.equals(BindCardStore.getCurrentCard().cardNo) && "true".equals(result.isHcbCard)
                            && "false".equals(result.gxChangeSuccess)) {
                        // haveFirst "false" leads to recharge mode. Otherwise activation is
                        // offered only when the first deposit parses to at least 5000: "6000"
                        // shows it, while "4999" leaves the panel hidden.
                        if ("false".equals(result.haveFirst)) {
                            //去充值
                            set98Mode(GX_98_RECHARGE);
                        } else {
                            if (result.firstOrder != null && result.firstOrder.firstDepositAmount != null) {
                                int depositAmount = EtcHelper.toIntSafe(result.firstOrder.firstDepositAmount);
                                if (depositAmount >= 5000) {
                                    //去激活
                                    set98Mode(GX_98_ACTIVE);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            protected void onError() {
                // Only the base handling runs, so after a failed request the panel stays hidden
                // from the start of the query.
                super.onError();
            }
        }.execute(new RequestParams(map));
    }
}
