/*
 * A fixed-size tile that inflates the add-car item layout into itself and, when tapped, records a
 * tap event for the prepaid home page and opens the add-car page.
 */
package com.solnorix.etc.module.home.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solnorix.etc.module.common.H5EntryHelper;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.phantom.plugin.etc.R;

class AddCarView extends LinearLayout implements View.OnClickListener {

    public AddCarView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_prepaid_card_item_add_car, this, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size the parent allowed with fixed dimension resources, so the tile always
        // measures dimen_140 by dimen_66 pixels.
        setMeasuredDimension(getResources().getDimensionPixelSize(R.dimen.dimen_140), getResources().getDimensionPixelSize(R.dimen.dimen_66));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        MbTrackHelper.trackTap("prepaid_home", "add_car_apply");
        H5EntryHelper.openAddCarPage();
    }
}
