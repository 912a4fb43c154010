/*
 * Builds the ETC card application home page and fills it from data that arrives later. After lazy
 * start, initDataLazy asks the presenter for seven blocks of data, and each result comes back
 * through a HomeView callback: picture entries, high-speed rules, bubble labels, retain reasons,
 * intention/credit status and the nearby proxy card. Views are bound in setupView, so the
 * callbacks assume it has already run. Three pieces of shared state decide behaviour: the
 * intention/credit bean and the retain reason list decide what leaving the page does,
 * mThisVisibility gates popups and the back message, and a Handler slides the floating
 * order-status image out during a scroll and back after the finger lifts.
 */
package com.solnorix.etc.module.home.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.reflect.TypeToken;
import com.solnorix.analytics.AnalyticsTracker;
import com.solnorix.common.wiget.FlatButton;
import com.solnorix.etc.config.EtcConfig;
import com.solnorix.etc.model.entities.BubbleTextBean;
import com.solnorix.etc.model.entities.NearbyProxyBean;
import com.solnorix.etc.model.entities.RetainReasonBean;
import com.solnorix.etc.model.entities.SaleProvinceBean;
import com.solnorix.etc.module.agent.ui.activity.AgentNearbyListActivity;
import com.solnorix.etc.module.cancelcard.bean.CommonDialogConfigBean;
import com.solnorix.etc.module.cancelcard.helper.CancelTaskFactory;
import com.solnorix.etc.module.common.AppFlowHelper;
import com.solnorix.etc.module.common.EtcHomeActivity;
import com.solnorix.etc.module.debitcard.apply.DebitWebLauncher;
import com.solnorix.etc.module.home.bean.ApplyHighSpeedBean;
import com.solnorix.etc.module.home.bean.ApplyPicBean;
import com.solnorix.etc.module.home.bean.ApplyPicConfig;
import com.solnorix.etc.module.home.bean.AuthBean;
import com.solnorix.etc.module.home.bean.CommonBannerBean;
import com.solnorix.etc.module.home.bean.FAQInfoBean;
import com.solnorix.etc.module.home.bean.QueryIntentionCreditBean;
import com.solnorix.etc.module.home.presenter.HomePresenter;
import com.solnorix.etc.module.home.ui.view.HomeView;
import com.solnorix.etc.module.opencard.bean.OpenCardInfo;
import com.solnorix.etc.mvp.BaseLazyMvpFragment;
import com.solnorix.etc.router.Router;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.ActivityStackManager;
import com.solnorix.etc.utils.AmountUtils;
import com.solnorix.etc.utils.UiUtils;
import com.solnorix.etc.utils.image.ImageLoadHelper;
import com.solnorix.etc.widget.EtcHomeTitleBar;
import com.solnorix.etc.widget.HomeBannerVideoView;
import com.solnorix.etc.widget.IonMessage;
import com.solnorix.etc.widget.LabelLayout;
import com.solnorix.etc.widget.NoDeltaScrollView;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.etc.widget.UIMessageCenter;
import com.solnorix.json.GsonParser;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.Logger;
import com.solnorix.utils.collection.CollectionUtils;
import com.solnorix.utils.screen.DimenUtils;
import com.solnorix.utils.text.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Acts as click listener for the contact and apply buttons, as the view the HomePresenter reports
 * to, and as scroll listener that drives the title bar icon, the floating order image and the
 * bottom apply bar.
 */
public class ApplyEtcCardFragment extends BaseLazyMvpFragment<HomePresenter> implements OnClickListener, HomeView, NoDeltaScrollView.OnScrollChangedListener {

    /**
     * Each of these three GIFs is only a default: EtcConfig.getConfig2 is asked first with a
     * config key and falls back to it, with a local drawable as placeholder.
     */
    private static final String GIF_URL_OPEN_PROGRESS_60 = "https://cdn.example/etc/app/icon/home_open_progress_60.gif";
    private static final String GIF_URL_OPEN_PROGRESS_90 = "https://cdn.example/etc/app/icon/home_open_progress_90.gif";
    private static final String GIF_URL_OPEN_ETC = "https://cdn.example/etc/app/icon/home_open_etc_go.gif";

    /**
     * These codes serve both as Handler message what values and as the direction argument of
     * showGifBtn and changeOrderPos.
     */
    private static final int MSG_WHAT_SHOW = 0X65;
    private static final int MSG_WHAT_HIDE = 0X66;
    /**
     * Pixel translationX of the order image when slid out; changeOrderPos treats any translationX
     * of 10 or more as hidden.
     */
    private static final float Gif_BTN_HIDE_W = 80f;
    private EtcHomeTitleBar mEtcHomeTitleBar;
    private NoDeltaScrollView mNoDeltaScrollView;
    private LinearLayout mLllCardView;
    private TextView mTvNearbyProxyName;
    private LabelLayout mLabelNearbyProxyService;
    private Button mBtnNearbyProxyDetail;
    private TextView mTvNearbyProxyLocationInfo;
    private Button mBtnContactCustomer;
    private Button mBtnApplyNow;
    private ImageView mIvSaveMoney, mIvDiscount, mIvContent, mIvTip;
    private FrameLayout mFlHighSpeedContext;
    private LinearLayout mLlHighSpeedRules, mllApplyOpenDebitCard;
    private ImageView mIvHighSpeedBg;
    private IonMessage mIonMessage;
    private ViewFlipper mViewFlipper;
    private ImageView mIvOrderStatus;
    /**
     * Set only from a successful parse with at least one entry; together with mIntentionCreditBean
     * it decides whether showOpenRetail shows a dialog or exits at once.
     */
    private List<RetainReasonBean> mReasonBeanList;
    /**
     * Latest intention/credit result. showOpenRetail reads ownIntentionOrCredit, while the order
     * image click and showQueryIntentionCredit read ownIntentionOrWaitCredit.
     */
    private QueryIntentionCreditBean mIntentionCreditBean;
    private ImageView mImSaveMoneyApply;
    private TextView mTvSaveMoneyLabelTop, mTvSaveMoneyLabelBottom, mTvSaveMoneySeeOrder;
    /**
     * 是否可见 默认不可见
     */
    private boolean mThisVisibility = false;
    /**
     * Built in initHandler with a Callback, so messages run on the looper of the thread that
     * called setupView and go through changeOrderPos.
     */
    private Handler mHandler;
    /**
     * Kept so that a second auth callback does not stack another dialog while one is showing, and
     * so that onDestroy can dismiss it.
     */
    private Dialog mAuthDialog;

    /**
     * Armed on ACTION_DOWN and cleared by the first onScrollChanged that follows, so a drag sends
     * one hide message rather than one per scroll step.
     */
    private boolean mBeginScroll = false;
    private RelativeLayout mRlTopLayout;
    //新顶部视频控件
    private HomeBannerVideoView mHomeBannerVideoView;

    @Override
    protected void initDataLazy() {
        // With no presenter nothing is requested and every section keeps its layout default. Each
        // load reports back through the matching show method below.
        HomePresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.loadPicApplyEntry();
            presenter.loadApplyConfigs();
            presenter.loadApplyPolicy();
            presenter.loadOtherDataAuth();
            presenter.loadApplyRetainReason();
            presenter.loadApplyBubbleText();
            presenter.loadCreditIntention();
        }
    }

    @Override
    protected HomePresenter createPresenter() {
        return new HomePresenter(this);
    }

    @Override
    protected void setupView(View rootView) {
        super.setupView(rootView);

        mEtcHomeTitleBar = (EtcHomeTitleBar) rootView.findViewById(R.id.v_title_bar);
        // These title bar calls run before the Activity check below, so the title bar is set up
        // even when the rest of the view binding is skipped.
        mEtcHomeTitleBar.setHeadViewHeight(DimenUtils.dip2px(getAct(), 100));
        mEtcHomeTitleBar.setRightBtnDrawable(R.drawable.icon_white_customer_service);
        mEtcHomeTitleBar.setRightBtnVisibility(View.VISIBLE);

        Activity activity = getAct();
        // Without an Activity the method returns here: the other view fields stay null and no
        // handler, listeners or flipper get set up.
        if (null == activity) {
            return;
        }

        mEtcHomeTitleBar.setTitleText(getAct().getString(R.string.home_title_open_etc));
        mEtcHomeTitleBar.setRightBtnText(getAct().getString(R.string.label_customer_service));
        mNoDeltaScrollView = (NoDeltaScrollView) rootView.findViewById(R.id.sl_root);
        mLllCardView = (LinearLayout) rootView.findViewById(R.id.ll_card_view);
        mTvNearbyProxyName = (TextView) rootView.findViewById(R.id.tv_nearby_proxy_name);
        mLabelNearbyProxyService = (LabelLayout) rootView.findViewById(R.id.label_nearby_proxy_service);
        mBtnNearbyProxyDetail = (Button) rootView.findViewById(R.id.btn_nearby_proxy_detail);
        mTvNearbyProxyLocationInfo = (TextView) rootView.findViewById(R.id.tv_nearby_proxy_location_info);

        mIvSaveMoney = (ImageView) rootView.findViewById(R.id.iv_save_money);
        mIvDiscount = (ImageView) rootView.findViewById(R.id.iv_discount);
        mIvContent = (ImageView) rootView.findViewById(R.id.iv_content);
        mIvTip = (ImageView) rootView.findViewById(R.id.iv_tip);
        mFlHighSpeedContext = (FrameLayout) rootView.findViewById(R.id.fl_high_speed_context);
        mLlHighSpeedRules = (LinearLayout) rootView.findViewById(R.id.ll_high_speed_rules);
        mIvHighSpeedBg = (ImageView) rootView.findViewById(R.id.iv_high_speed_bg);
        mllApplyOpenDebitCard = (LinearLayout) rootView.findViewById(R.id.ll_apply_open_debit_card);
        mBtnContactCustomer = (Button) rootView.findViewById(R.id.btn_contact_customer);
        mBtnApplyNow = (Button) rootView.findViewById(R.id.btn_apply_now);
        mViewFlipper = (ViewFlipper) rootView.findViewById(R.id.vf_top_msg);
        mIvOrderStatus = (ImageView) rootView.findViewById(R.id.iv_order_status);
        mImSaveMoneyApply = (ImageView) rootView.findViewById(R.id.iv_save_money_apply);

        mTvSaveMoneyLabelTop = (TextView) rootView.findViewById(R.id.tv_save_money_label_top);
        mTvSaveMoneyLabelBottom = (TextView) rootView.findViewById(R.id.tv_save_money_label_bottom);
        mTvSaveMoneySeeOrder = (TextView) rootView.findViewById(R.id.tv_save_money_see_order);
        mRlTopLayout= (RelativeLayout) rootView.findViewById(R.id.rl_home_top_layout);
        mHomeBannerVideoView = (HomeBannerVideoView)rootView.findViewById(R.id.hbvv_home_banner);

        // The handler must exist before registerListener wires the touch listener that posts to
        // it. initTopMsg comes last because it asks the banner view, bound just above, whether its
        // first item is a video.
        initHandler();
        registerListener(rootView);

        initTopMsg();
    }

    private void initHandler() {
        // Returns true for every message, but only the show and hide codes reach changeOrderPos.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg != null) {
                    if (msg.what == MSG_WHAT_SHOW || msg.what == MSG_WHAT_HIDE) {
                        changeOrderPos(msg.what);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Does nothing unless the order image is visible, which showQueryIntentionCredit sets only for
     * the two known states. Pending show and hide messages are dropped first, so only the latest
     * request runs. Show is delayed 1500 ms, so the image returns 1.5 s after the finger lifts
     * unless a new drag hides it first. Hide is posted at once.
     */
    private void showGifBtn(int position) {
        if (mIvOrderStatus != null && mIvOrderStatus.getVisibility() == View.VISIBLE
                && mHandler != null) {
            mHandler.removeMessages(MSG_WHAT_SHOW);
            mHandler.removeMessages(MSG_WHAT_HIDE);
            if (position == MSG_WHAT_SHOW) {
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_SHOW, 1500);
            } else {
                mHandler.sendEmptyMessage(MSG_WHAT_HIDE);
            }
        }
    }

    private void changeOrderPos(int position) {
        Activity activity = getAct();
        if (activity == null) {
            return;
        }
        // Both branches animate from the current translationX and alpha. If a reversed request
        // arrives mid-animation, the image moves on from where it is, for example from 40 back to
        // 0 instead of jumping.
        mIvOrderStatus.clearAnimation();

        if (position == MSG_WHAT_SHOW) {
            // Slides in only if the image is at least 10 px out. It animates to translationX 0 and
            // alpha 1 over 800 ms, together.
            if (mIvOrderStatus.getTranslationX() >= 10) {
                ObjectAnimator animatorTranslationX = ObjectAnimator.ofFloat(mIvOrderStatus, "translationX", mIvOrderStatus.getTranslationX(), 0);
                ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(mIvOrderStatus, "alpha", mIvOrderStatus.getAlpha(), 1.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(800);
                animatorSet.playTogether(animatorTranslationX, animatorAlpha);
                animatorSet.start();
            }
        } else {
            // Slides out only if the image is less than 10 px out. It animates to Gif_BTN_HIDE_W
            // and alpha 0.3 over 800 ms, so the image stays partly visible.
            if (mIvOrderStatus.getTranslationX() < 10) {
                ObjectAnimator animatorTranslationX = ObjectAnimator.ofFloat(mIvOrderStatus, "translationX", mIvOrderStatus.getTranslationX(), Gif_BTN_HIDE_W);
                ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(mIvOrderStatus, "alpha", mIvOrderStatus.getAlpha(), 0.3f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(800);
                animatorSet.playTogether(animatorTranslationX, animatorAlpha);
                animatorSet.start();
            }
        }
    }

    private void initTopMsg() {
        // Flips every 3000 ms, with 1000 ms in and out animations.
        mViewFlipper.setFlipInterval(3000);
        Animation animationIn = AnimationUtils.loadAnimation(getAct(), R.anim.anim_view_flipper_in);
        animationIn.setDuration(1000);
        mViewFlipper.setInAnimation(animationIn);
        Animation animationOut = AnimationUtils.loadAnimation(getAct(), R.anim.anim_view_flipper_out);
        animationOut.setDuration(1000);
        mViewFlipper.setOutAnimation(animationOut);
        mViewFlipper.removeAllViews();
        List<String> topList = Arrays.asList(getResources().getStringArray(R.array.apply_top_msg_list));
        if (topList.size() > 0) {
            // Rotates the list instead of shuffling it: with four messages and index 2, the order
            // becomes 2, 3, 0, 1. The order is kept but the start is random. An empty array adds
            // no views and never starts flipping.
            int index = new Random().nextInt(topList.size());
            List<String> randomList = new ArrayList<>();
            randomList.addAll(topList.subList(index, topList.size()));
            randomList.addAll(topList.subList(0, index));
            for (int i = 0; i < randomList.size(); i++) {
                View viewItem = LayoutInflater.from(getContext()).inflate(R.layout.top_msg_item_new, null);
                TextView tvMsg = (TextView) viewItem.findViewById(R.id.tv_message_text);
                tvMsg.setText(randomList.get(i));
                mViewFlipper.addView(viewItem);
            }
            startFlipping();
        }
        //首页上方营销模块，如果是视频就将底部消息剑显藏藏，如果是图片就显示
        if (mHomeBannerVideoView.firstItemIsVideo() && mViewFlipper != null) {
            mViewFlipper.setVisibility(View.INVISIBLE);
            stopFlipping();
        }
    }

    public void startFlipping() {
        if (mViewFlipper == null) {
            return;
        }
        mViewFlipper.startFlipping();
    }

    public void stopFlipping() {
        if (mViewFlipper == null) {
            return;
        }
        mViewFlipper.stopFlipping();
    }

    private void showOpenRetail() {
        // The retain dialog appears only when the user has neither intention nor credit and retain
        // reasons have loaded. Its confirm button closes every activity on the stack, and being
        // cancelable, dismissing it keeps the user on the page. In every other case the app exits
        // at once.
        if (mIntentionCreditBean != null && "NO_INTENTION_OR_CREDIT".equals(mIntentionCreditBean.ownIntentionOrCredit) && mReasonBeanList != null && mReasonBeanList.size() > 0) {
            RetainReasonDialog retainReasonDialog = new RetainReasonDialog(getAct());
            retainReasonDialog.setReasonList(mReasonBeanList);
            retainReasonDialog.setCancelable(true);
            retainReasonDialog.setOnConfirmClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityStackManager.getInstance().finishAll();
                }
            });
            retainReasonDialog.show();
        } else {
            ActivityStackManager.getInstance().finishAll();
        }
    }

    private void registerListener(View root) {

        mEtcHomeTitleBar.setRightBtnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                // Tracks the tap with both the page tracker and the analytics event before
                // contacting customer service.
                MbTrackHelper.trackTap(getPageAlias(), "etc_apply_card_customer");
                AnalyticsTracker.getInstance().trackEvent("etc_data", "label_nc_new_cativation_contact_service");
                AmountUtils.contactCustomerService(getAct());
            }
        });

        mEtcHomeTitleBar.setLeftBtnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                // Back from the title bar goes through the same retain flow as message code 11.
                showOpenRetail();
            }
        });

        mNoDeltaScrollView.setOnScrollChangedListener(this);
        mNoDeltaScrollView.setOnDispatchTouchListener(new NoDeltaScrollView.OnDispatchTouchListener() {
            @Override
            public void dispatchTouchEvent(MotionEvent event) {
                // Finger down arms the one-shot hide in onScrollChanged. Finger up schedules the
                // delayed show, even if no scroll happened.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mBeginScroll = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mBeginScroll = false;
                    showGifBtn(MSG_WHAT_SHOW);
                }
            }
        });
        //视频Banner的监听
        mHomeBannerVideoView.setBannerSwitch(new HomeBannerVideoView.OnBannerSwitchListener(){
            // A null banner item is treated like an image, so the flipper becomes visible and
            // flips.
            @Override
            public void onBannerSwitch(CommonBannerBean data) {
                //如果是视频就将底部消息剑显藏藏，如果是图片就显示
                if(null != data && data.isVideo()){
                    if(null != mViewFlipper){
                        mViewFlipper.setVisibility(View.INVISIBLE);
                        stopFlipping();
                    }
                }else{
                    if(null != mViewFlipper){
                        mViewFlipper.setVisibility(View.VISIBLE);
                        startFlipping();
                    }
                }
            }
        });

        // Handles broadcast code 11. When the page is visible it runs the retain flow; otherwise
        // it closes every activity with no dialog. It is registered with UIMessageCenter here and
        // removed in onDestroy.
        mIonMessage = new IonMessage() {
            @Override
            public void onMessage(Message msg) {
                if (getAct() == null) {
                    return;
                }
                if (msg != null) {
                    if (msg.what == 11) {
                        if (mThisVisibility) {
                            showOpenRetail();
                        } else {
                            ActivityStackManager.getInstance().finishAll();
                        }
                    }
                }
            }
        };
        UIMessageCenter.getInstance().registerFun(mIonMessage);


        mBtnContactCustomer.setOnClickListener(this);
        mBtnApplyNow.setOnClickListener(this);

        // The in-page apply GIF button starts the same application flow as the apply button, but
        // is tracked under a different element name.
        ImageLoadHelper.loadWithOptions(EtcConfig.getConfig2("etc_home_gif_open_etc", GIF_URL_OPEN_ETC),
                mImSaveMoneyApply, ImageLoadHelper.buildOptionsWithBounds(R.drawable.open_etc_go));

        mImSaveMoneyApply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MbTrackHelper.trackTap(getPageAlias(), "fast_card2");
                AppFlowHelper.startApply(getAdSource());
            }
        });

        mTvSaveMoneySeeOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MbTrackHelper.trackTap(getPageAlias(), "click_open_card_orders");
                DebitWebLauncher.openOrderListPage();
            }
        });

        mIvOrderStatus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MbTrackHelper.trackTap(getPageAlias(), "click_float_orders");
                // A user waiting with credit goes to the in-progress order list; any other state,
                // including no result yet, opens the general order list.
                if (mIntentionCreditBean != null && "HAVE_CREDIT".equals(mIntentionCreditBean.ownIntentionOrWaitCredit)) {
                    DebitWebLauncher.openSolvingOrderListPage();
                } else {
                    DebitWebLauncher.openOrderListPage();
                }
            }
        });

        //顶部高度按屏幕宽度 750:728 等比调整
        int screenWidth=DimenUtils.getScreenSize(getAct()).x;
        // Height is 728/750 of the screen width, multiplied before dividing to keep integer
        // precision: width 1080 gives 786240 / 750 = 1048 px.
        ViewGroup.LayoutParams topLayoutParams=mRlTopLayout.getLayoutParams();
        topLayoutParams.height=728*screenWidth/750;
        mRlTopLayout.setLayoutParams(topLayoutParams);
    }

    @Override
    protected void onInvisible() {
        // Visibility false makes the auth popup skip and sends code 11 straight to exit. The
        // banner video is paused both here for tab switches and in onPause for leaving the
        // activity.
        super.onInvisible();
        mThisVisibility = false;
        //视频相关
        if(null != mHomeBannerVideoView){
            mHomeBannerVideoView.onPause();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        //视频相关
        if(null != mHomeBannerVideoView){
            mHomeBannerVideoView.onPause();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Sets the flag that showOtherDataAuthPop and the code 11 handler check, and resumes the
        // banner video paused in onInvisible or onPause.
        mThisVisibility = true;
        AnalyticsTracker.getInstance().trackEvent("etc_data", "label_nc_page_new_activation");
        Logger.logInfo("=====VIDEO+++++", "ApplyFragment onVisible start");

        //视频相关
        if(null != mHomeBannerVideoView){
            mHomeBannerVideoView.onResume();
        }
    }

    @Override
    public void onClick(View view) {
        // One fast-click guard covers both buttons handled here.
        if (FlatButton.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btn_contact_customer) {
            if (getAct() == null) {
                return;
            }
            MbTrackHelper.trackTap(getPageAlias(), "contact_staff");
            Resources resources = getAct().getResources();
            // Confirming the contact dialog starts the application flow exactly like the apply
            // button; cancelling only tracks the tap.
            CommonDialogConfigBean dialogConfigBean = new CommonDialogConfigBean(resources.getString(R.string.contact_workers_tips), resources.getString(R.string.submit_info), resources.getString(R.string.cancel));
            dialogConfigBean.title = resources.getString(R.string.change_card_title);
            CancelTaskFactory.showCommonDialog(getAct(), dialogConfigBean, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickedId = v.getId();
                    if (clickedId == R.id.btn_dialog_go_on) {
                        MbTrackHelper.trackTap(getPageAlias(), "submit_popup");
                        AppFlowHelper.startApply(getAdSource());
                    } else if (clickedId == R.id.btn_dialog_other_action) {
                        MbTrackHelper.trackTap(getPageAlias(), "cancel_popup");
                    }
                }
            });
        } else if (id == R.id.btn_apply_now) {
            MbTrackHelper.trackTap(getPageAlias(), "applyfor");
            AppFlowHelper.startApply(getAdSource());
        }
    }

    private String getAdSource() {
        // Reads the adSource extra from the hosting activity's intent. It returns null when the
        // fragment is detached or the extra is absent, and is passed on to every startApply call.
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            return intent.getStringExtra("adSource");
        }
        return null;
    }

    public void showFAQ(FAQInfoBean result) {
    }

    public void showOpenCardData(OpenCardInfo openCardInfo) {
    }

    public void showSaleProvince(List<SaleProvinceBean> AreaResult) {
    }

    public void showNearbyProxy(final List<NearbyProxyBean> proxies) {
        // An empty or null list returns without hiding the card, so an earlier card stays on
        // screen; hideNearByEmployee is the way to remove it.
        if (CollectionUtils.isEmpty(proxies)) {
            return;
        }
        mLllCardView.setVisibility(View.VISIBLE);
        // Only the first proxy is shown on the card. The full list goes to the detail screen, and
        // each call replaces the detail button listener with one that captures the new list.
        NearbyProxyBean employeeBean = proxies.get(0);
        mTvNearbyProxyName.setText(employeeBean.sonName);
        List<String> labels = employeeBean.servicesList;
        if (CollectionUtils.isEmpty(labels)) {
            mLabelNearbyProxyService.setVisibility(View.INVISIBLE);
        } else {
            mLabelNearbyProxyService.setVisibility(View.VISIBLE);
            ArrayList<String> labelItems = new ArrayList<>(labels);
            mLabelNearbyProxyService.setLabels(labelItems);
        }

        handleDistanceAndAddress(employeeBean, mTvNearbyProxyLocationInfo);

        mBtnNearbyProxyDetail.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                MbTrackHelper.trackTap(getPageAlias(), "consult");
                AgentNearbyListActivity.startActivity(getContext(), proxies, getPageAlias());
            }
        });
    }

    /**
     * Builds the distance line: a resource template holding the distance, then the address, with
     * the two parts drawn in different colours.
     */
    private void handleDistanceAndAddress(NearbyProxyBean nearbyProxyBean, TextView tvLocationInfo) {

        if (nearbyProxyBean == null) {
            return;
        }
        // Distance is floored to whole metres. Below VALUE_KM it is shown as metres, so 850.7
        // becomes 850m. From VALUE_KM upward, AmountUtils.divide by 1000 gives the km value.
        int distance = (int) Math.floor(nearbyProxyBean.distance);
        String distanceText;
        if (distance >= VALUE_KM) {
            distanceText = AmountUtils.divide(String.valueOf(distance), (long) VALUE_KM) + "km";
        } else {
            distanceText = String.valueOf(distance).concat("m");
        }

        Activity activity = getAct();
        if (activity == null) {
            return;
        }

        Resources resources = getAct().getResources();
        String locationInfo = resources.getString(R.string.label_distance_tips, distanceText);

        String detailAddress = "";
        // The address is appended only when both parts are non-empty. Identical parts appear once
        // and different parts are joined; otherwise nothing is appended.
        if (StringUtils.isNotEmpty(nearbyProxyBean.sonAddress) && StringUtils.isNotEmpty(nearbyProxyBean.detailAddress)) {
            if (nearbyProxyBean.sonAddress.equals(nearbyProxyBean.detailAddress)) {
                detailAddress = nearbyProxyBean.detailAddress;
            } else {
                detailAddress = nearbyProxyBean.sonAddress + nearbyProxyBean.detailAddress;
            }
        }
        locationInfo = locationInfo + detailAddress;
        SpannableString spannableString = new SpannableString(locationInfo);
        ForegroundColorSpan distanceSpan = new ForegroundColorSpan(resources.getColor(R.color.hcb_neutral_1));
        ForegroundColorSpan addressSpan = new ForegroundColorSpan(resources.getColor(R.color.hcb_neutral_4));
        // The split point is the total length minus the address length. The tip text before it
        // takes neutral_1 and the address after it neutral_4. With no address the second span is
        // empty.
        spannableString.setSpan(distanceSpan, 0, locationInfo.length() -
                detailAddress.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(addressSpan, locationInfo.length() -
                        detailAddress.length(),
                locationInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvLocationInfo.setText(spannableString);
    }

    public void hideNearByEmployee() {
        mLllCardView.setVisibility(View.GONE);
    }

    @Override
    public int getContentViewLayout() {
        return R.layout.fragment_apply_etc_card;
    }

    @Override
    public String getPageAlias() {
        return "etc_apply_card";
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // t is the vertical scroll offset. The title bar gets it on every call, even before the
        // Activity check below.
        mEtcHomeTitleBar.setHeadViewYDistance(t);
        // Consumes the flag set on ACTION_DOWN, so the order image starts sliding out on the first
        // scroll of each touch.
        if (mBeginScroll) {
            showGifBtn(MSG_WHAT_HIDE);
            mBeginScroll = false;
        }
        Activity activity = getAct();
        if (activity == null) {
            return;
        }
        Resources resources = getAct().getResources();
        // The icon switches from white to black at half of dimen_50. If that dimension were 100
        // px, t = 30 keeps it white and t = 60 turns it black, and anything past 100 stays black.
        if (t <= 0) {
            mEtcHomeTitleBar.setRightBtnDrawable(R.drawable.icon_white_customer_service);
        } else if (t <= resources.getDimensionPixelOffset(R.dimen.dimen_50)) {
            if (t >= resources.getDimensionPixelOffset(R.dimen.dimen_50) / 2) {
                mEtcHomeTitleBar.setRightBtnDrawable(R.drawable.icon_black_customer_service);
            } else {
                mEtcHomeTitleBar.setRightBtnDrawable(R.drawable.icon_white_customer_service);
            }
        } else {
            mEtcHomeTitleBar.setRightBtnDrawable(R.drawable.icon_black_customer_service);
        }
        // getLocalVisibleRect fills the rect with the visible part of the GIF button and returns
        // whether any of it is on screen. Only the boolean is used: the bottom apply bar hides
        // while that button is visible and shows once it scrolls away.
        Rect scrollBounds = new Rect();
        mNoDeltaScrollView.getHitRect(scrollBounds);
        if (mImSaveMoneyApply.getLocalVisibleRect(scrollBounds)) {
            mllApplyOpenDebitCard.setVisibility(View.GONE);
        } else {
            mllApplyOpenDebitCard.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showOtherDataAuthPop(AuthBean result) {
        // The popup is dropped, not deferred, when the page is not visible or a dialog is already
        // showing. A later callback is needed to show it.
        if (getAct() == null || result == null) {
            return;
        }

        if (!mThisVisibility) {
            Logger.logInfo("BaseLazyFragment", "ApplyCardFragment hide OtherDataAuthPop");
            return;
        }
        Logger.logInfo("BaseLazyFragment", "ApplyCardFragment show OtherDataAuthPop");

        if (mAuthDialog != null && mAuthDialog.isShowing()) {
            return;
        }

        Resources resources = getAct().getResources();
        CommonDialogConfigBean configBean = new CommonDialogConfigBean(result.msg, resources.getString(R.string.data_auth_confirm), resources.getString(R.string.data_auth_refuse));
        configBean.title = resources.getString(R.string.data_auth_title);

        final HomePresenter presenter = getPresenter();
        // A home refresh is requested each time the popup is about to show. Agreeing then triggers
        // loadHomeQuery through the presenter captured here, and refusing only tracks the tap.
        if (presenter != null) {
            presenter.loadHomeRefresh();
        }

        MbTrackHelper.trackTap(getPageAlias(), "data_auth_pop");
        mAuthDialog = CancelTaskFactory.showCommonDialog(getAct(), configBean, new OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickedId = v.getId();
                if (clickedId == R.id.btn_dialog_go_on) {
                    MbTrackHelper.trackTap(getPageAlias(), "auth_agree");
                    if (presenter != null) {
                        presenter.loadHomeQuery();
                    }
                } else if (clickedId == R.id.btn_dialog_other_action) {
                    MbTrackHelper.trackTap(getPageAlias(), "auth_refuse");
                }
            }
        });

    }

    @Override
    public void showHomeApplyRetainReason(String retainReason) {
        if (StringUtils.isEmpty(retainReason) || getAct() == null) {
            return;
        }

        // If parsing fails or yields an empty list, the previous reasons stay, so the retain
        // dialog can still use them.
        List<RetainReasonBean> retainReasons = null;
        try {
            retainReasons = GsonParser.getInstance().fromJson(retainReason, new TypeToken<List<RetainReasonBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (CollectionUtils.isEmpty(retainReasons)) {
            return;
        }
        mReasonBeanList = retainReasons;
    }

    @Override
    public void showHomeApplyBubbleText(String bubbleTextJson) {
        if (StringUtils.isEmpty(bubbleTextJson) || getAct() == null) {
            return;
        }
        BubbleTextBean bubbleTextBean = null;
        try {
            bubbleTextBean = GsonParser.getInstance().fromJson(bubbleTextJson, new TypeToken<BubbleTextBean>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bubbleTextBean == null) {
            return;
        }
        // Labels show only for text of one to four characters, and the same text goes to both.
        // Five characters, empty text or null hides both; a parse failure leaves them unchanged.
        if (!TextUtils.isEmpty(bubbleTextBean.bubbleText) && bubbleTextBean.bubbleText.length() <= 4) {
            mTvSaveMoneyLabelTop.setVisibility(View.VISIBLE);
            mTvSaveMoneyLabelTop.setText(bubbleTextBean.bubbleText);
            mTvSaveMoneyLabelBottom.setVisibility(View.VISIBLE);
            mTvSaveMoneyLabelBottom.setText(bubbleTextBean.bubbleText);
        } else {
            mTvSaveMoneyLabelTop.setVisibility(View.GONE);
            mTvSaveMoneyLabelBottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void showQueryIntentionCredit(QueryIntentionCreditBean creditBean) {
        // A null bean or a missing Activity returns without starting the guide page or changing
        // the order image.
        if (creditBean == null || getAct() == null) {
            return;
        }
        //到数据了，开始引导页
        if (getAct() instanceof EtcHomeActivity) {
            EtcHomeActivity act = (EtcHomeActivity) getAct();
            act.showGuidePage();
        }
        mIntentionCreditBean = creditBean;
        // The image is reset to GONE before the check, so any state other than HAVE_INTENTION or
        // HAVE_CREDIT leaves it hidden, and showGifBtn then ignores scroll gestures.
        mIvOrderStatus.setVisibility(View.GONE);
        if (mIntentionCreditBean != null && mIvOrderStatus != null) {
            if ("HAVE_INTENTION".equals(mIntentionCreditBean.ownIntentionOrWaitCredit)) {
                mIvOrderStatus.setVisibility(View.VISIBLE);
                ImageLoadHelper.loadWithOptions(EtcConfig.getConfig2("etc_home_gif_progress_60", GIF_URL_OPEN_PROGRESS_60),
                        mIvOrderStatus, ImageLoadHelper.buildOptionsWithBounds(R.drawable.open_progress_60));
            } else if ("HAVE_CREDIT".equals(mIntentionCreditBean.ownIntentionOrWaitCredit)) {
                mIvOrderStatus.setVisibility(View.VISIBLE);
                ImageLoadHelper.loadWithOptions(EtcConfig.getConfig2("etc_home_gif_progress_90", GIF_URL_OPEN_PROGRESS_90),
                        mIvOrderStatus, ImageLoadHelper.buildOptionsWithBounds(R.drawable.open_progress_90));
            }
        }
    }

    /**
     * Metres per kilometre, the threshold and divisor for the distance text.
     */
    private static final int VALUE_KM = 1000;

    @Override
    public void showPicApplyEntry(ApplyPicConfig applyPicConfig) {
        if (applyPicConfig == null || getAct() == null) {
            return;
        }
        // Only the top entry image is narrowed, by dimen_32; the others use full screen width.
        // Each slot is shown or hidden on its own.
        showOrNotPic(applyPicConfig.entry, mIvSaveMoney, R.dimen.dimen_32);
        showOrNotPic(applyPicConfig.discount, mIvDiscount, R.dimen.dimen_0);
        showOrNotPic(applyPicConfig.content, mIvContent, R.dimen.dimen_0);
        showOrNotPic(applyPicConfig.policy, mIvHighSpeedBg, R.dimen.dimen_0);
        if (mIvHighSpeedBg != null) {
            mIvHighSpeedBg.setVisibility(View.VISIBLE);
        }
        showOrNotPic(applyPicConfig.tip, mIvTip, R.dimen.dimen_0);
    }

    @Override
    public void showHighSpeedRulesByConfig(String highSpeedBeans) {
        // A missing Activity or empty string hides the section. A parse failure or empty list
        // returns with the section left as it was.
        if (StringUtils.isEmpty(highSpeedBeans) || getAct() == null) {
            mFlHighSpeedContext.setVisibility(View.GONE);
            return;
        }
        List<ApplyHighSpeedBean> highSpeedRules = null;
        try {
            highSpeedRules = GsonParser.getInstance().fromJson(highSpeedBeans, new TypeToken<List<ApplyHighSpeedBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (CollectionUtils.isEmpty(highSpeedRules)) {
            return;
        }
        mFlHighSpeedContext.setVisibility(View.VISIBLE);
        // Rows are rebuilt from scratch each call, so a repeated callback does not duplicate them.
        mLlHighSpeedRules.removeAllViews();
        for (final ApplyHighSpeedBean lableBean : highSpeedRules) {
            Resources resources = getAct().getResources();
            LinearLayout itemRule = new LinearLayout(getAct());
            int itemPadding = resources.getDimensionPixelSize(R.dimen.dimen_6);
            itemRule.setPadding(0, itemPadding, 0, itemPadding);

            TextView tvLabel = new TextView(getAct());
            // The tag colour sets both the text and the border. A bad or missing colour falls back
            // to neutral_1.
            int lableColor = parseColorOr(lableBean.tagColor, resources.getColor(R.color.hcb_neutral_1));
            tvLabel.setTextColor(lableColor);
            tvLabel.setTextSize(12);
            tvLabel.setIncludeFontPadding(false);

            // The dimen_4 value is reused as corner radius, horizontal label padding and the gap
            // before the content text.
            int radiusTopLeft = resources.getDimensionPixelSize(R.dimen.dimen_4);
            int borderWidth = resources.getDimensionPixelSize(R.dimen.dimen_0_5);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.WHITE);
            shape.setStroke(borderWidth, lableColor);
            shape.setCornerRadius(radiusTopLeft);
            tvLabel.setBackground(shape);
            tvLabel.setPadding(radiusTopLeft, borderWidth, radiusTopLeft, borderWidth);

            UiUtils.setTextOrEmpty(lableBean.tag, tvLabel);

            TextView tvItemContext = new TextView(getAct());
            tvItemContext.setTextColor(parseColorOr(lableBean.contentColor, resources.getColor(R.color.hcb_neutral_1)));
            tvItemContext.setTextSize(14);
            tvItemContext.setIncludeFontPadding(false);
            UiUtils.setTextOrEmpty(lableBean.content, tvItemContext);
            tvItemContext.setMaxLines(1);
            tvItemContext.setSingleLine(true);
            tvItemContext.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParam.setMarginStart(radiusTopLeft);
            itemRule.addView(tvLabel);
            itemRule.addView(tvItemContext, textParam);

            // Only rows with a non-blank link get a click listener. The element name is tracked
            // only when present.
            if (StringUtils.isNotBlank(lableBean.linkUrl)) {
                itemRule.setOnClickListener(new PreventOverFastClickListener() {
                    @Override
                    public void onPerformClick(View v) {
                        if (StringUtils.isNotBlank(lableBean.element)) {
                            MbTrackHelper.trackTap(getPageAlias(), lableBean.element);
                        }
                        Router.openUrl(lableBean.linkUrl);
                    }
                });
            }
            mLlHighSpeedRules.addView(itemRule);
        }
    }

    /**
     * Catching RuntimeException covers the IllegalArgumentException parseColor throws for an
     * unknown colour string, and the failure on a null one.
     */
    private static int parseColorOr(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private void showOrNotPic(final ApplyPicBean applyPicBean, ImageView imageView, int dimen) {
        // A null bean or blank image URL hides the view and leaves any earlier click listener in
        // place.
        if (applyPicBean == null || !StringUtils.isNotBlank(applyPicBean.imageUrl)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        try {
            int screenWidth = DimenUtils.getScreenSize(getAct()).x;
            int width = AmountUtils.parseInt(applyPicBean.width);
            int height = AmountUtils.parseInt(applyPicBean.height);
            // Both sizes must parse as positive, or the layout size stays as declared. Height
            // keeps the aspect ratio: screen 1080, dimen 0 and a 750×300 image give 1080×432.
            if (width > 0 && height > 0) {
                int imageSizeWidth = screenWidth - getAct().getResources().getDimensionPixelSize(dimen);
                imageView.getLayoutParams().width = imageSizeWidth;
                imageView.getLayoutParams().height = imageSizeWidth * height / width;
            }
            ImageLoadHelper.loadWithOptions(applyPicBean.imageUrl, imageView, ImageLoadHelper.buildOptionsWithBounds(R.drawable.tint_gray_drawable));
            if (StringUtils.isNotBlank(applyPicBean.linkUrl)) {
                imageView.setOnClickListener(new PreventOverFastClickListener() {
                    @Override
                    public void onPerformClick(View v) {
                        if (StringUtils.isNotBlank(applyPicBean.element)) {
                            MbTrackHelper.trackTap(getPageAlias(), applyPicBean.element);
                        }
                        Router.openUrl(applyPicBean.linkUrl);
                    }
                });
            }
            imageView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void endSpeed() {
        // Ends the inherited render timer when one exists.
        if (mPageRenderTimeDomain != null) {
            mPageRenderTimeDomain.end();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the code 11 handler so the broadcast no longer reaches this fragment. It
        // also stops flipping, dismisses any auth dialog, and detaches the banner listener before
        // releasing the video.
        super.onDestroy();
        UIMessageCenter.getInstance().removeFun(mIonMessage);
        stopFlipping();
        if (mAuthDialog != null) {
            mAuthDialog.dismiss();
            mAuthDialog = null;
        }

        if(null != mHomeBannerVideoView){
            mHomeBannerVideoView.setBannerSwitch(null);
            mHomeBannerVideoView.release();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
