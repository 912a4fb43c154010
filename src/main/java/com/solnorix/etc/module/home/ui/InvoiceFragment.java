/*
 * Runs the invoice home page. initDataLazy asks the presenter, built with this fragment as its
 * MakeInvoiceView, to load data, and the presenter answers through the show methods. Those methods
 * choose between a large add-card prompt and a pager of at most three card shortcuts, and they
 * fill the guide tags and the scrolling notice. Each tap is tracked before the presenter or router
 * opens the next screen. Every view field is bound in setupView, so the show methods depend on
 * setupView having run first; onStop cancels the presenter's pending requests.
 */
package com.solnorix.etc.module.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solnorix.analytics.Analytics;
import com.solnorix.common.dialog.AlertDialogBuilder;
import com.solnorix.common.wiget.FlatButton;
import com.solnorix.common.wiget.MarqueeTextView;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.module.advert.AdConfig;
import com.solnorix.etc.module.common.EtcHomeActivity;
import com.solnorix.etc.module.xingyun.InvoiceHistoryActivity;
import com.solnorix.etc.module.xingyun.IssueCardListActivity;
import com.solnorix.etc.module.xingyun.TransRecordSelectActivity;
import com.solnorix.etc.module.xingyun.XingyunAddCardActivity;
import com.solnorix.etc.module.xingyun.XingyunCardDetailActivity;
import com.solnorix.etc.module.xingyun.XingyunCardManagerActivity;
import com.solnorix.etc.module.xingyun.XingyunTaitouListActivity;
import com.solnorix.etc.module.xingyun.beans.InvoiceMainCardItem;
import com.solnorix.etc.module.xingyun.beans.MakeInvoiceGuideBean;
import com.solnorix.etc.module.xingyun.presenter.InvoiceHomePresenter;
import com.solnorix.etc.module.xingyun.view.MakeInvoiceView;
import com.solnorix.etc.mvp.BaseLazyMvpFragment;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.ActivityStack;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.etc.widget.flowlayout.FlowLayout;
import com.solnorix.etc.widget.flowlayout.TagAdapter;
import com.solnorix.etc.widget.flowlayout.TagFlowLayout;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.collection.CollectionUtils;
import com.lorvonix.lib.advert.data.AdvertParams;
import com.lorvonix.lib.advert.view.AdvertVisibilityCallback;
import com.lorvonix.lib.advert.view.banner.AdvertisementBanner;

import java.util.List;

/**
 * Handles clicks for the fixed entry rows and receives the presenter's results through the
 * MakeInvoiceView callbacks.
 */
public class InvoiceFragment extends BaseLazyMvpFragment<InvoiceHomePresenter> implements View.OnClickListener, MakeInvoiceView {

    private static final String TAG = InvoiceFragment.class.getSimpleName();

    private View mVMakeInvoiceGuide;
    private View mLlMakeInvoiceGuideMore;
    private TagFlowLayout mTagFlowLayoutGuide;
    private LinearLayout mLlNotice;
    private MarqueeTextView mTvNotice;
    /**
     * Placeholder in the shortcut area; every shortcut-state method hides it, whatever result
     * arrives.
     */
    private View mIvShortcutDefault;


    private ViewPager mVpShortCut;
    /**
     * Wraps the pager and forwards its own touches to it, so swipes that start outside the pager's
     * bounds still move the pages.
     */
    private RelativeLayout mViewPagerContainer;

    private LinearLayout mLlAddCardBig;
    private TextView mTvInvoiceOperate;
    /**
     * Holds the add-card or query-more button beside the pager; the shortcut methods and the page
     * listener decide when it is visible.
     */
    private LinearLayout mLlShortCutOperate;
    /**
     * Placeholder for the notice board; showNoticeBoard hides it whether or not the notice text is
     * empty.
     */
    private View mDefaultNotice;

    @Override
    protected void initDataLazy() {
        // The results come back asynchronously through showMakeInvoiceGuide, showNoticeBoard,
        // showShortCutBar and the two fallback states.
        getPresenter().loadData();
    }

    @Override
    protected InvoiceHomePresenter createPresenter() {
        return new InvoiceHomePresenter(this);
    }


    @Override
    protected void onVisible() {
        super.onVisible();
        // The page-view event carries a yc or nc label depending on whether a card is bound, so
        // the two user groups are counted apart.
        if (BindCardStore.hasBindCard()) {
            Analytics.getInstance().trackEvent("etc_data", "label_yc_page_invoice");
        } else {
            Analytics.getInstance().trackEvent("etc_data", "label_nc_page_invoice");
        }

        // A TextView marquee scrolls only while the view is selected or focused and shows a single
        // line, so all three settings are reapplied each time the page becomes visible.
        mTvNotice.requestFocus();
        mTvNotice.setSelected(true);
        mTvNotice.setSingleLine(true);

    }

    @Override
    protected void setupView(View view) {
        super.setupView(view);


        mLlShortCutOperate = (LinearLayout) view.findViewById(R.id.ll_shortcut_operate);
        mLlNotice = (LinearLayout) view.findViewById(R.id.ll_invoice_notice);
        mTvNotice = (MarqueeTextView) view.findViewById(R.id.tv_invoice_notice);
        mDefaultNotice = view.findViewById(R.id.v_default_notice);
        mVMakeInvoiceGuide = view.findViewById(R.id.ll_make_invoice_guide);
        mLlMakeInvoiceGuideMore = view.findViewById(R.id.ll_make_invoice_guide_more);
        mVpShortCut = (ViewPager) view.findViewById(R.id.vp_shortcut);
        mViewPagerContainer = (RelativeLayout) view.findViewById(R.id.rl_shortcut);
        mLlAddCardBig = (LinearLayout) view.findViewById(R.id.ll_add_card_big);
        mIvShortcutDefault = view.findViewById(R.id.iv_shortcut_default);
        mTvInvoiceOperate = (TextView) view.findViewById(R.id.tv_invoice_operate);
        mTagFlowLayoutGuide = view.findViewById(R.id.tfl_guide);

        AdvertisementBanner ymmInvoiceBanner = view.findViewById(R.id.ad_ymm_invoice);
        final View ymmInvoiceLayout = view.findViewById(R.id.cl_ymm_invoice);

        // The ad position comes from AdConfig and is wrapped as the only position in AdvertParams
        // for this banner.
        AdConfig adPlacementConfig = new AdConfig();
        AdvertParams advertParams = new AdvertParams.Builder(
                new int[]{adPlacementConfig.getInvoiceAdPosition()}).builder();
        ymmInvoiceBanner.bindLifecycle(getAct());
        ymmInvoiceBanner.setAdParams(advertParams);
        // The whole ad block is shown or removed to follow the banner's own visibility reports, so
        // no empty frame remains when no ad is served.
        ymmInvoiceBanner.setAdvertVisibilityCallback(new AdvertVisibilityCallback() {
            @Override
            public void onVisible() {
                ymmInvoiceLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onInVisible() {
                ymmInvoiceLayout.setVisibility(View.GONE);
            }
        });

        // These rows, the guide "more" link and the big add-card prompt all use onClick, which
        // dispatches on the view id.
        view.findViewById(R.id.ll_kaipiao).setOnClickListener(this);
        view.findViewById(R.id.ll_taitou).setOnClickListener(this);
        view.findViewById(R.id.ll_invoice_history).setOnClickListener(this);
        view.findViewById(R.id.ll_etc_card).setOnClickListener(this);
        mLlMakeInvoiceGuideMore.setOnClickListener(this);
        mLlAddCardBig.setOnClickListener(this);

        view.findViewById(R.id.fl_back).setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                // Inside EtcHomeActivity, back closes every activity in ActivityStack; in any
                // other host only the host activity is finished, unless it is missing or already
                // finishing.
                if (getAct() instanceof EtcHomeActivity) {
                    ActivityStack.getInstance().finishAll();
                } else {
                    final Activity act = getAct();
                    if (act == null || act.isFinishing()) {
                        return;
                    }
                    act.finish();
                }
            }
        });

        view.findViewById(R.id.fl_right).setOnClickListener(new PreventOverFastClickListener() {
                    @Override
                    public void onPerformClick(View v) {
                        // The contact-service event uses the same bound or unbound split as the
                        // page view, and is tracked before the service screen opens.
                        if (BindCardStore.hasBindCard()) {
                            Analytics.getInstance().trackEvent("etc_data", "label_yc_invoice_contact_service");
                        } else {
                            Analytics.getInstance().trackEvent("etc_data", "label_nc_invoice_contact_service");
                        }
                        EtcHelper.contactCustomerService(getAct());
                    }
                }
        );
    }

    @Override
    public String getPageAlias() {
        return "invoice_home";
    }

    @Override
    public void onClick(View v) {

        // Returns early whenever FlatButton.isFastDoubleClick() reports true, so that tap opens
        // nothing and tracks nothing.
        if (FlatButton.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {

            case R.id.ll_kaipiao:
                // Each entry logs both an Analytics event and an MbTrackHelper tap under this
                // page's alias before navigating.
                Analytics.getInstance().trackEvent("etc_data", "invoice_home_application2");
                MbTrackHelper.trackTap(getPageAlias(), "invoice_makeout");
                //跳转开票申请
                getPresenter().navigate(new Intent(getAct(), IssueCardListActivity.class));

                break;

            case R.id.ll_taitou:
                Analytics.getInstance().trackEvent("etc_data", "invoice_home_title");
                MbTrackHelper.trackTap(getPageAlias(), "invoice_head");
                getPresenter().navigate(new Intent(getAct(), XingyunTaitouListActivity.class));

                break;

            case R.id.ll_invoice_history:
                Analytics.getInstance().trackEvent("etc_data", "invoice_home_details");
                MbTrackHelper.trackTap(getPageAlias(), "invoice_myorder");
                // 跳转开票历史
                getPresenter().navigate(new Intent(getAct(), InvoiceHistoryActivity.class));

                break;

            case R.id.ll_etc_card:
                Analytics.getInstance().trackEvent("etc_data", "invoice_home_cardmanagement");
                MbTrackHelper.trackTap(getPageAlias(), "invoice_card");
                getPresenter().navigate(new Intent(getAct(), XingyunCardManagerActivity.class));
                break;
            case R.id.ll_add_card_big:
                Analytics.getInstance().trackEvent("etc_data", "invoice_home_addcard0");
                MbTrackHelper.trackTap(getPageAlias(), "invoice_titlecard");
                getPresenter().navigate(new Intent(getAct(), XingyunAddCardActivity.class));
                break;
            case R.id.ll_make_invoice_guide_more:
                // The target URL comes from remote config with an empty default, so the link does
                // nothing until the key is configured.
                String invoiceMore = ConfigManager.getString("etc_faq_invoice_more", "");
                if (!TextUtils.isEmpty(invoiceMore)) {
                    EtcRouter2.openUrlInCurrent(invoiceMore);
                }
                break;
        }
    }

    @Override
    public void showMakeInvoiceGuide(final List<MakeInvoiceGuideBean> tabList) {
        // A null or empty list hides the whole guide section and leaves the previous adapter
        // untouched.
        if (CollectionUtils.isEmpty(tabList)) {
            mVMakeInvoiceGuide.setVisibility(View.GONE);
            return;
        } else {
            mVMakeInvoiceGuide.setVisibility(View.VISIBLE);
        }

        mTagFlowLayoutGuide.setAdapter(new TagAdapter<MakeInvoiceGuideBean>(tabList) {
            @Override
            public View getView(FlowLayout parent, int position, MakeInvoiceGuideBean worthy) {
                return createTagView(parent, position, worthy);
            }

            public View createTagView(FlowLayout parent, int position, MakeInvoiceGuideBean bean) {
                TextView textView = (TextView) (LayoutInflater.from(getAct()).inflate(R.layout.flow_tag_text,
                        mTagFlowLayoutGuide, false));
                // Each tag is its own inflated flow_tag_text view, and its text is the bean title
                // prefixed with "# ".
                textView.setText("# " + bean.title);
                return textView;

            }
        });

        mTagFlowLayoutGuide.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The position indexes tabList directly because the tag adapter was built from
                // that same list, so tags and beans stay aligned.
                MakeInvoiceGuideBean selectBean = tabList.get(position);
                if (selectBean != null && !TextUtils.isEmpty(selectBean.routerUrl)) {
                    EtcRouter2.openUrlInCurrent(selectBean.routerUrl);
                }

                // Returning true reports the tap as handled even when the bean has no URL and
                // nothing opens.
                return true;
            }
        });
    }

    @Override
    public void showNoticeBoard(final String notice) {
        // Hides the placeholder first, so either branch replaces it with the real result.
        mDefaultNotice.setVisibility(View.GONE);
        if (TextUtils.isEmpty(notice)) {
            mLlNotice.setVisibility(View.GONE);

        } else {

            mLlNotice.setVisibility(View.VISIBLE);
            mTvNotice.setText(notice);
            // Tapping the board opens a one-button dialog with the full notice, because the
            // marquee may show only part of a long text.
            mLlNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance().trackEvent("etc_data", "invoice_home_notice");
                    final AlertDialogBuilder dialog = new AlertDialogBuilder(getAct(), 0);
                    dialog.setTitleText(AppContext.getContext().getString(R.string.title_import_notice))
                            .setMessageText(notice)
                            .setSingleButton(true)
                            .setButtonTextColor(R.color.c8_blue_color)
                            .setButtonText(AppContext.getContext().getString(R.string.close))
                            .setButtonClickListener(new AlertDialogBuilder.DialogClickListener() {
                                @Override
                                public void onClick(AlertDialogBuilder clickedDialog) {
                                    // Dismisses through the captured builder rather than the
                                    // clickedDialog parameter; both refer to the dialog shown
                                    // here.
                                    dialog.dismiss();
                                }
                            }).show();
                }
            });
        }
    }

    @Override
    public void showShortCutBar(final List<InvoiceMainCardItem> allCardList) {

        // Hidden in every branch, because any result replaces the loading placeholder.
        mIvShortcutDefault.setVisibility(View.GONE);

        // With no cards, only the big add-card prompt stays visible, the same layout as the logout
        // and load-failure states.
        if (CollectionUtils.isEmpty(allCardList)) {
            mLlAddCardBig.setVisibility(View.VISIBLE);
            mViewPagerContainer.setVisibility(View.GONE);
            mVpShortCut.setVisibility(View.GONE);
            mLlShortCutOperate.setVisibility(View.GONE);
            return;
        }
        // Caps the pager at three cards; subList returns a view backed by allCardList, not a copy.
        // For example, 5 cards show items 0 to 2.
        final List<InvoiceMainCardItem> invoiceCards = allCardList.size() > 3 ? allCardList.subList(0, 3) : allCardList;
        mLlAddCardBig.setVisibility(View.GONE);
        mViewPagerContainer.setVisibility(View.VISIBLE);
        mVpShortCut.setVisibility(View.VISIBLE);
        // With exactly one card that page is already the last, so the button shows at once;
        // otherwise the page listener shows it on the last page.
        mLlShortCutOperate.setVisibility(invoiceCards.size() == 1 ? View.VISIBLE : View.GONE);
        mTvInvoiceOperate.setVisibility(View.VISIBLE);
        // The label depends on the full list, not the capped one: up to three cards offer adding
        // another, while more than three (for example 5) offer a query-more link to the full card
        // list.
        if (allCardList.size() <= 3) {
            mTvInvoiceOperate.setText(R.string.btn_invoice_add_card);
            mLlShortCutOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event name records whether the user had one card or two to three cards
                    // when tapping add.
                    if (allCardList.size() == 1) {
                        Analytics.getInstance().trackEvent("etc_data", "invoice_home_addcard1");
                    } else {
                        Analytics.getInstance().trackEvent("etc_data", "invoice_home_addcard2");
                    }
                    getPresenter().navigate(new Intent(getAct(), XingyunAddCardActivity.class));
                }
            });
            mTvInvoiceOperate.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_invoice_add, 0, 0);
        } else {
            mTvInvoiceOperate.setText(R.string.btn_invoice_query_more);
            mLlShortCutOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance().trackEvent("etc_data", "invoice_home_card_more");
                    getPresenter().navigate(new Intent(getAct(), IssueCardListActivity.class));
                }
            });
            mTvInvoiceOperate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_invoice_more);

        }

        mVpShortCut.setAdapter(new InvoiceShortCutAdapter(getAct(), invoiceCards));
        // The limit equals the page count (at most 3), so every card page stays instantiated and
        // none is destroyed while swiping.
        mVpShortCut.setOffscreenPageLimit(invoiceCards.size());
        mVpShortCut.setPageMargin(AppContext.getContext().getResources()
                .getDimensionPixelSize(R.dimen.dimen_16));
        // The listener keeps the page count to decide when the last page is showing.
        mVpShortCut.addOnPageChangeListener(new ShortCutPageChangeListener(invoiceCards.size()));
        mViewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning the pager's result lets the container consume the gesture whenever the
                // pager does.
                return mVpShortCut.dispatchTouchEvent(event);
            }
        });

    }

    @Override
    public void showLogoutState() {
        // Same layout as an empty card list: only the big add-card prompt is shown.
        mIvShortcutDefault.setVisibility(View.GONE);
        mLlAddCardBig.setVisibility(View.VISIBLE);
        mViewPagerContainer.setVisibility(View.GONE);
        mVpShortCut.setVisibility(View.GONE);
        mLlShortCutOperate.setVisibility(View.GONE);
    }

    @Override
    public void showLoadTicketIdFailState() {
        // Shows the same fallback as logout, so a failed load still offers adding a card.
        mIvShortcutDefault.setVisibility(View.GONE);
        mLlAddCardBig.setVisibility(View.VISIBLE);
        mViewPagerContainer.setVisibility(View.GONE);
        mVpShortCut.setVisibility(View.GONE);
        mLlShortCutOperate.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels in-flight presenter requests once the fragment stops, so their results do not
        // arrive while it is off screen.
        getPresenter().cancelRequests();
    }

    @Override
    public int getContentViewLayout() {
        return R.layout.fragment_invoice;
    }

    /**
     * Shows the operate button only when the selected page is the last one, and forces the
     * container to redraw during scrolling.
     */
    public class ShortCutPageChangeListener implements ViewPager.OnPageChangeListener {
        private int mSize;

        private ShortCutPageChangeListener(int size) {
            this.mSize = size;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mViewPagerContainer != null) {
                // Invalidates the container on each scroll step so its drawing keeps pace with the
                // pages as they move.
                mViewPagerContainer.invalidate();
            }
        }

        @Override
        public void onPageSelected(int position) {
            // For example, with 3 pages mSize is 3, so the button appears only at position 2 and
            // hides again at positions 0 and 1.
            if (position == mSize - 1) {
                //如果位于最后一位，显示操作按钮
                mLlShortCutOperate.setVisibility(View.VISIBLE);
            } else {
                mLlShortCutOperate.setVisibility(View.GONE);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Builds one shortcut page per card, with a link action or an invoice action chosen by whether
     * the card has an invoice title.
     */
    private class InvoiceShortCutAdapter extends PagerAdapter {
        private List<InvoiceMainCardItem> mInvoiceMainCardItemList;
        private Context mContext;

        private InvoiceShortCutAdapter(Context context, List<InvoiceMainCardItem> invoiceMainCardItemList) {
            this.mInvoiceMainCardItemList = invoiceMainCardItemList;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mInvoiceMainCardItemList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final InvoiceMainCardItem card = mInvoiceMainCardItemList.get(position);
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_shortcut_invoice, container, false);
            TextView tvPlateNo = view.findViewById(R.id.tv_plate_no);
            TextView tvCardNo = view.findViewById(R.id.tv_card_no);
            TextView tvMoneyDesc = view.findViewById(R.id.tv_money_desc);
            TextView tvMoney = view.findViewById(R.id.tv_money);
            TextView tvInvoiceTitle = view.findViewById(R.id.tv_invoice_title);
            ImageView ivOperate = view.findViewById(R.id.iv_operate);
            TextView tvLink = view.findViewById(R.id.tv_no_link_tip);
            tvPlateNo.setText(card.plateNumber);
            tvCardNo.setText(card.cardName + " " + CommonUtils.maskIdCard(card.cardNo));
            // A card without a title name gets the link action, and its amount rows are hidden
            // because there is nothing to invoice yet.
            if (TextUtils.isEmpty(card.titleName)) {
                tvInvoiceTitle.setVisibility(View.GONE);
                ivOperate.setImageResource(R.drawable.icon_invoice_link);
                tvLink.setVisibility(View.VISIBLE);
                tvMoneyDesc.setVisibility(View.GONE);
                tvMoney.setVisibility(View.GONE);
                ivOperate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.getInstance().trackEvent("etc_data", "invoice_home_association");
                        // Passes the card to the presenter to link a title, instead of opening a
                        // screen from here.
                        getPresenter().linkTitle(card);
                    }
                });
            } else {
                tvLink.setVisibility(View.GONE);
                tvMoneyDesc.setVisibility(View.VISIBLE);
                tvMoney.setVisibility(View.VISIBLE);
                // Debit cards show fixed tip strings instead of an amount; other cards show the
                // text returned by getOpenInvoiceMoneyDesc.
                if (card.isDebitCard()) {
                    tvMoneyDesc.setText(R.string.label_debit_tip);
                    tvMoney.setText(R.string.label_debit_tip_sub);
                } else {
                    tvMoneyDesc.setText(R.string.label_open_invoice_money_tip);
                    tvMoney.setText(card.getOpenInvoiceMoneyDesc());
                }

                ivOperate.setImageResource(R.drawable.icon_make_invoice);
                ivOperate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.getInstance().trackEvent("etc_data", "invoice_home_application1");
                        final Intent intent = new Intent(getAct(), TransRecordSelectActivity.class);
                        // The card travels to the record screen as an extra under "key_card_info".
                        intent.putExtra("key_card_info", card);
                        getPresenter().navigate(intent);
                    }
                });
                tvInvoiceTitle.setVisibility(View.VISIBLE);
                tvInvoiceTitle.setText(AppContext.getContext().getString(R.string.format_title_name, card.titleName));
            }
            // Tapping elsewhere on the page opens the card detail; the operate icon has its own
            // listener, so taps on it go to that listener instead.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance().trackEvent("etc_data", "invoice_home_card_detail");
                    final Intent intent = new Intent(getAct(), XingyunCardDetailActivity.class);
                    intent.putExtra("extra_invoice_card_item", card);
                    getPresenter().navigate(intent);
                }
            });
            // The view is inserted at the child index equal to the page position, and the same
            // view is returned as the page key.
            container.addView(view, position);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the page view, so removing it undoes instantiateItem.
            container.removeView((View) object);
        }
    }
}
