/*
 * Shows only the debit card view, with the same guidance fetch from DebitGuidancePresenter and the
 * same update-tip dialog as the card manager screen. Lazy loading checks the intent for the debit
 * tab value. Each time the fragment becomes visible it also tries the card-manager advert, which
 * hasShow limits to one display per instance. Visibility is forwarded to the debit view, and its
 * observers are unregistered on destroy.
 */
package com.solnorix.etc.module.home.ui;

import android.content.Intent;
import android.view.View;

import com.solnorix.etc.module.advert.AdConfig;
import com.solnorix.etc.module.home.prepaid.DebitGuidancePresenter;
import com.solnorix.etc.module.home.ui.view.UpdateTipView;
import com.solnorix.etc.mvp.BaseLazyMvpFragment;
import com.solnorix.etc.widget.AdvertisementDialog;
import com.solnorix.etc.widget.CardUpdatePopDialog;
import com.solnorix.phantom.plugin.etc.R;

public class DebitCardFragment extends BaseLazyMvpFragment<DebitGuidancePresenter>
        implements
        UpdateTipView {
    public static final String TAB_DEBIT = "debit";
    public static final String ETC_HOME_ROUTER = "wlqq://activity/etc_service?_module_=etc&tab=card";

    private DebitCardView mDcvDebitCard;

    /**
     * Set by the first cardManagerAd call, so the advert appears once whether the tab extra or
     * onVisible triggered it.
     */
    private boolean hasShow = false;

    public void switchFilterCard(int type) {
    }

    @Override
    public int getContentViewLayout() {
        return R.layout.fragment_debit_card;
    }

    @Override
    public String getPageAlias() {
        return "creditcard_home";
    }

    @Override
    protected void setupView(View root) {
        super.setupView(root);
        this.mDcvDebitCard = (DebitCardView) root.findViewById(R.id.dcv_debit_card);
    }

    @Override
    protected void initDataLazy() {
        processData();
        final DebitGuidancePresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.fetchGuidanceStatus();
        }
    }

    /**
     * Only a "tab" extra equal to "debit" has an effect, and that effect is the advert. A null
     * intent raises an exception, which is caught and printed.
     */
    private void processData() {
        try {
            Intent intent = getAct().getIntent();

            if (intent.hasExtra("tab")) {
                String tab = intent.getStringExtra("tab");

                if (TAB_DEBIT.equals(tab)) {
                    switchFilterCard(1);
                    cardManagerAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (mDcvDebitCard != null) {
            mDcvDebitCard.setViewVisibility(true);
        }
        // Runs on every visible event, and hasShow makes every call after the first return at
        // once.
        cardManagerAd();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (mDcvDebitCard != null) {
            mDcvDebitCard.setViewVisibility(false);
        }
    }

    private void cardManagerAd() {
        if (hasShow) {
            return;
        }
        hasShow = true;
        AdvertisementDialog dialog = new AdvertisementDialog(getAct());
        AdConfig adParam = new AdConfig();
        dialog.setAdParams(adParam.getCardManagerAdParams());
        dialog.setLifecycle(getActivity());
        dialog.show();
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
    }

    @Override
    protected DebitGuidancePresenter createPresenter() {
        return new DebitGuidancePresenter(this);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the debit view's observers after the base class's onDestroy has run.
        if (mDcvDebitCard != null) {
            this.mDcvDebitCard.unregisterObservers();
        }
    }

    @Override
    public void showUpdateTip() {
        // UpdateTipView callback that shows the card update pop-up.
        CardUpdatePopDialog cUpdateDialog =
                new CardUpdatePopDialog(getAct());
        cUpdateDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
