/*
 * Shows the summary of one bill passed in the starting intent. billStatus selects the title and
 * the amount tip, and userType selects the payer section. Below these sit the bill facts: billed
 * date, latest repayment date, vehicle count, service charge and penalty. All of it is filled once
 * in setupView from the intent extras. registerListeners only adds the tap on the top item, which
 * hands the same bill, status and card type to BillPlateListActivity.
 */
package com.solnorix.etc.module.debitcard.bill;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.debitcard.bean.JzBillItem;
import com.solnorix.etc.module.debitcard.utiltool.DateFormats;
import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.phantom.plugin.etc.R;

import java.util.Date;

public class BillDetailShowActivity extends BaseActivity {

    private TextView oneTipView;
    private TextView twoTipView;
    private LinearLayout topItemLayout;

    private TextView infoOneView;
    private TextView infoTwoView;
    private TextView infoThreeView;
    private TextView infoFourView;
    private TextView infoFiveView;

    private TextView listTitleView;
    private TextView explainOneView;
    private TextView explainTwoView;
    private TextView explainThreeView;
    private TextView explainFourView;

    /**
     * billStatus and cardType come from the intent and are forwarded unchanged when the top item
     * is tapped.
     */
    private String billStatus;
    private String cardType;
    private JzBillItem billItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupView() {
        super.setupView();

        oneTipView = (TextView) findViewById(R.id.tv_one_tip);
        twoTipView = (TextView) findViewById(R.id.tv_two_tip);
        topItemLayout = (LinearLayout) findViewById(R.id.ll_top_item);

        infoOneView = (TextView) findViewById(R.id.tv_info_one);
        infoTwoView = (TextView) findViewById(R.id.tv_info_two);
        infoThreeView = (TextView) findViewById(R.id.tv_info_three);
        infoFourView = (TextView) findViewById(R.id.tv_info_four);
        infoFiveView = (TextView) findViewById(R.id.tv_info_five);

        listTitleView = (TextView) findViewById(R.id.tv_list_title);
        explainOneView = (TextView) findViewById(R.id.tv_explain_one);
        explainTwoView = (TextView) findViewById(R.id.tv_explain_two);
        explainThreeView = (TextView) findViewById(R.id.tv_explain_three);
        explainFourView = (TextView) findViewById(R.id.tv_explain_four);

        Intent passedIntent = getIntent();
        this.cardType = passedIntent.getStringExtra("cardType");
        billStatus = passedIntent.getStringExtra("billStatus");
        // getSerializableExtra returns null when the extra is absent, and every use of billItem
        // below checks for that.
        billItem = (JzBillItem) passedIntent.getSerializableExtra("billItemInfo");
        // top tip
        if ("0".equals(billStatus)) {//待还

            this.setTitleText(this.mActivity.getString(R.string.wait_repay));

            if (billItem != null) oneTipView.setText(Html.fromHtml(
                    this.mActivity.getString(R.string.repay_amount_formatted,
                            billItem.repaymentAmount)));

        } else if ("1".equals(billStatus)) {//已还
            this.setTitleText(this.mActivity.getString(R.string.has_repay));

            if (billItem != null) oneTipView.setText(Html.fromHtml(this.mActivity.getString(
                    R.string.has_repay_amount_formatted, billItem.repaymentAmount)));

        } else if ("2".equals(billStatus)) {//待出
            this.setTitleText(this.mActivity.getString(R.string.wait_out_bill_ex));

            if (billItem != null) oneTipView.setText(Html.fromHtml(this.mActivity.getString(R.string.wait_bill_amount_formatted,
                    billItem.repaymentAmount)));
        }


        // Without a bill only the title is set. The payer sections, bill facts and explanation
        // lines keep their layout state.
        if (billItem != null) {
            // userType 1 shows the applicant section with the payer's name, the bank and the card
            // number passed through CommonUtils.maskLast4. Any other value, null included, shows
            // the enterprise section.
            if ("1".equals(billItem.userType)) {
                findViewById(R.id.ll_applicant_bill).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_enterprise_bill).setVisibility(View.GONE);

                TextView repayNameView = (TextView) findViewById(R.id.tv_repay_name);
                TextView repayBankView = (TextView) findViewById(R.id.tv_repay_bank);
                TextView repayAmountView = (TextView) findViewById(R.id.tv_repay_amount);


                repayNameView.setText(this.mActivity.getString(R.string.bill_repay_name, billItem.userName));
                repayBankView.setText(this.mActivity.getString(R.string.bill_repay_bank, billItem.bankName));
                repayAmountView.setText(this.mActivity.getString(R.string.bill_repay_account, CommonUtils.maskLast4(billItem.bankCardNo)));
            } else {
                findViewById(R.id.ll_enterprise_bill).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_applicant_bill).setVisibility(View.GONE);
            }
            twoTipView.setText(this.mActivity.getString(R.string.bill_detail));
            // Both dates are read as strings of epoch milliseconds. If billedDate does not parse,
            // the current time is shown in its place.
            long time = System.currentTimeMillis();
            try {
                time = Long.parseLong(billItem.billedDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            infoOneView.setVisibility(View.VISIBLE);
            infoOneView.setText(this.mActivity.getString(R.string.bill_date_format,
                    DateFormats.dotDateFormat.format(new Date(time))));
            // A failed parse here keeps the value left by the step above. An unreadable
            // loanDueDate therefore shows the billed date, or the current time if that parse
            // failed too.
            try {
                time = Long.parseLong(billItem.loanDueDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            infoTwoView.setVisibility(View.VISIBLE);
            infoTwoView.setText(Html.fromHtml(this.mActivity.getString(R.string.latest_repay_date_format_ex,
                    DateFormats.dotDateFormat.format(new Date(time)))));
            infoThreeView.setVisibility(View.VISIBLE);
            infoThreeView.setText(this.mActivity.getString(R.string.cars_num_date_format, billItem.vehiclesCount));
            infoFourView.setVisibility(View.VISIBLE);
            infoFourView.setText(this.mActivity.getString(R.string.bill_server_fee_format, billItem.serviceCharge));
            infoFiveView.setVisibility(View.VISIBLE);
            infoFiveView.setText(this.mActivity.getString(R.string.bill_late_fee_format, billItem.penalty));

            listTitleView.setText(this.mActivity.getString(R.string.repay_specified_account));

            // The four explanation lines are fixed strings rendered as HTML, and none of them
            // depends on the bill.
            explainOneView.setText(Html.fromHtml(this.mActivity.getString(R.string.repay_text_explain_one)));
            explainTwoView.setText(Html.fromHtml(this.mActivity.getString(R.string.repay_text_explain_two)));
            explainThreeView.setText(Html.fromHtml(this.mActivity.getString(R.string.repay_text_explain_three)));
            explainFourView.setText(Html.fromHtml(this.mActivity.getString(R.string.repay_text_explain_four)));

        }

    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        this.topItemLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, BillPlateListActivity.class);
                // The bill extra is added only when present, so the list screen can receive the
                // status and card type without a bill.
                if (billItem != null) {

                    intent.putExtra("billItemInfo", billItem);
                }
                intent.putExtra("billStatus", billStatus);
                intent.putExtra("cardType", cardType);
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_bill_detail_show;
    }

    /**
     * Returns 0. The title is set in setupView from billStatus through setTitleText.
     */
    @Override
    protected int getTitleResourceId() {
        return 0;
    }

    @Override
    public String getPageAlias() {
        return "pv_bill_detail";
    }
}
