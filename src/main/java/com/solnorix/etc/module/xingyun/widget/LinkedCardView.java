/*
 * A LinearLayout built only in code that inflates its own layout into itself and fills in the
 * plate number, the masked card number and the card name given to the constructor.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.utils.CommonUtils;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 关联卡信息展示View
 *
 */
public class LinkedCardView extends LinearLayout {
    private Context context;
    private TextView plateNumberView;
    private TextView cardNumberView;
    private TextView cardNameView;

    /**
     * With no (Context, AttributeSet) constructor, this view cannot be declared in XML layouts and
     * is created with new.
     */
    public LinkedCardView(Context context, String plateNumber,String cardNumber, String cardName) {
        super(context);
        this.context = context;
        inflateAndBind(plateNumber, cardNumber, cardName);
    }

    /**
     * 创建View
     */
    private void inflateAndBind(String plateNumber, String cardNumber, String cardName) {
        // Passing this as root attaches the inflated children directly to this layout, which is
        // why findViewById on this view finds them next.
        LayoutInflater.from(context).inflate(R.layout.view_xy_linked_card, this);
        plateNumberView = (TextView) findViewById(R.id.tv_linked_plate_number);
        cardNumberView = (TextView) findViewById(R.id.tv_linked_card_number);
        cardNameView = (TextView) findViewById(R.id.tv_linked_card_name);
        plateNumberView.setText(plateNumber);
        cardNumberView.setText(CommonUtils.maskIdCard(cardNumber));
        cardNameView.setText(cardName);
    }
}
