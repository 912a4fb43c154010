/*
 * Displays one card's transaction records in a two-page pager, with consumption at position 0 and
 * charge at position 1, and fetches an amount for that card with CanOpenAmountTask. The page needs
 * an InvoiceMainCardItem extra under "key_card_info" and closes itself without one. Tab buttons
 * and page swipes update each other's selection. showBindCardDialog opens the title chooser with
 * request 1314, and an OK result for 1313 or 1314 reloads both record fragments and the amount.
 * The fetched amount is exposed through getAmount and stays 0 until the first successful load.
 */
package com.solnorix.etc.module.xingyun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solnorix.common.dialog.AlertDialogBuilder;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.xingyun.api.CanOpenAmountTask;
import com.solnorix.etc.module.xingyun.beans.InvoiceMainCardItem;
import com.solnorix.etc.utils.CustomerServiceUtils;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.convert.number.NumberParser;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransRecordSelectActivity extends BaseActivity {
    private Button consumeTabButton;
    private Button chargeTabButton;
    private ViewPager viewPager;
    private XYConsumeRecordFragment consumeRecordFragment;
    private XYChargeRecordFragment chargeRecordFragment;

    private InvoiceMainCardItem cardInfo;
    private long amount = 0;

    @Override
    public String getPageAlias() {
        return "Access_Expenses_record_list";
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_trans_record_select;
    }

    @Override
    protected int getTitleResourceId() {
        // No title resource is used, because onCreate sets the title text from the card's plate
        // number.
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable cardInfoExt = getIntent().getSerializableExtra("key_card_info");
        // The return after finish is required: without it initViews, the pager and the request
        // would all run with a null cardInfo.
        if (cardInfoExt == null || !(cardInfoExt instanceof InvoiceMainCardItem)) {
            finish();
            return;
        }

        cardInfo = (InvoiceMainCardItem) cardInfoExt;
        setTitleText(cardInfo.plateNumber);
        // The order matters here. initViewPager reads viewPager's id, which initViews assigns, and
        // loadBalance reads cardInfo.
        initViews();
        initViewPager();
        loadBalance();
    }

    private void initViews() {
        setRightBtnText(getString(R.string.label_customer_service));
        setRightBtnVisibility(View.VISIBLE);
        setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerServiceUtils.onCustomerServiceClick(mActivity);
            }
        });

        consumeTabButton = (Button) findViewById(R.id.btn_tab_consume);
        chargeTabButton = (Button) findViewById(R.id.btn_tab_charge);

        consumeTabButton.setOnClickListener(tabClickListener);
        chargeTabButton.setOnClickListener(tabClickListener);
        // The initial selection matches the pager's first page, the consumption records.
        consumeTabButton.setSelected(true);
        chargeTabButton.setSelected(false);

        viewPager = (ViewPager) findViewById(R.id.vp_trans_records);
    }

    private void initViewPager() {
        // After recreation the pager restores its fragments by tag, so reuse those instances.
        Fragment restoredCharge = getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + viewPager.getId() + ":1");
        Fragment restoredConsume = getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
        // The tags follow FragmentPagerAdapter's default naming of "android:switcher:" plus the
        // pager id plus the position. FragmentPagerAdapter does not call getItem for fragments
        // already registered under those tags, so newly created instances would never be shown and
        // onActivityResult would reload the wrong objects. A new fragment is built from cardInfo
        // only when nothing of the right type was restored.
        chargeRecordFragment = restoredCharge instanceof XYChargeRecordFragment
                ? (XYChargeRecordFragment) restoredCharge : XYChargeRecordFragment.newInstance(cardInfo);
        consumeRecordFragment = restoredConsume instanceof XYConsumeRecordFragment
                ? (XYConsumeRecordFragment) restoredConsume : XYConsumeRecordFragment.newInstance(cardInfo);
        InvoiceAdapter adapter = new InvoiceAdapter(getSupportFragmentManager());
        // Insertion order defines the positions: consumption is 0 and charge is 1, matching the
        // tags above and tabClickListener.
        adapter.addFragment(consumeRecordFragment);
        adapter.addFragment(chargeRecordFragment);
        viewPager.setAdapter(adapter);
        // With two pages and a limit of 2, neither page is destroyed when the user switches
        // between them.
        viewPager.setOffscreenPageLimit(2);
        // This is the swipe-side counterpart of tabClickListener: position 0 selects the
        // consumption button and any other position selects the charge button.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    consumeTabButton.setSelected(true);
                    chargeTabButton.setSelected(false);
                } else {
                    consumeTabButton.setSelected(false);
                    chargeTabButton.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void loadBalance() {
        CanOpenAmountTask task = new CanOpenAmountTask(this) {
            @Override
            protected void onSucceed(String o) {
                onBalanceLoaded(o);
            }

            protected void onBalanceLoaded(String balance) {
                super.onSucceed(balance);
                // The 0L fallback equals the field's initial value, so getAmount reports 0 until a
                // response is parsed.
                amount = NumberParser.parseLong(balance, 0L);
            }
        };

        HashMap<String, Object> params = new HashMap<>();
        // The card's user type and card number, plus the stored ticket id, identify which card's
        // amount is requested.
        params.put("userType", cardInfo.userType);
        params.put("cardNo", cardInfo.cardNo);
        params.put("ticketId", TicketIdStore.getTicketId(this));

        task.execute(new RequestParams(params));
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks from views with any other id fall through and change nothing.
            switch (v.getId()) {
                case R.id.btn_tab_consume:
                    consumeTabButton.setSelected(true);
                    chargeTabButton.setSelected(false);
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.btn_tab_charge:
                    consumeTabButton.setSelected(false);
                    chargeTabButton.setSelected(true);
                    viewPager.setCurrentItem(1);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the two request codes triggers a reload. 1314 is the code used by
        // showBindCardDialog. The fragment null checks cover a result arriving when initViewPager
        // has not run.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1313
                    || requestCode == 1314) {
                if (chargeRecordFragment != null) {
                    chargeRecordFragment.reloadData();
                }
                if (consumeRecordFragment != null) {
                    consumeRecordFragment.reloadData();
                }
                loadBalance();
            }
        }
    }

    /**
     * Returns the last successfully loaded amount, which is refreshed again after a qualifying
     * activity result.
     */
    public long getAmount() {
        return amount;
    }

    /**
     * This can be dismissed by cancel or back. Confirming passes the card number to the title
     * chooser and starts it for a result, which returns through onActivityResult with code 1314.
     */
    public void showBindCardDialog() {
        new AlertDialogBuilder(this).cancelable(true)
                .negativeText(getString(R.string.cancel))
                .positiveText(getString(R.string.string_btn_go_bind))
                .message(getString(R.string.desc_go_bind)).positiveTextColor(R.color.c8_blue_color)
                .positiveListener(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        dialog.dismiss();
                        Intent intentChooseTitle = new Intent(mActivity, XingyunChooseTitleActivity.class);
                        intentChooseTitle.putExtra("key_card_number", cardInfo.cardNo);
                        startActivityForResult(intentChooseTitle, 1314);
                    }
                }).negativeListener(new AlertDialogBuilder.DialogClickListener() {
            @Override
            public void onClick(AlertDialogBuilder dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Serves fragments in the order they were added, and getCount is the number added. getItem is
     * only called for positions with no fragment already registered under that position's tag.
     */
    static class InvoiceAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();

        public InvoiceAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment) {
            mFragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
