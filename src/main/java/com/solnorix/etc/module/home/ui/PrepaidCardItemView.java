/*
 * Builds a fixed-size tile and repaints it from a PrepaidCardBean on each bind: the status text,
 * its color, its badge background and the tile's gradient all switch on isFreeze. The bound card
 * is kept in a field so that a later tap opens its detail page and records a card_click event. A
 * tap does nothing until bind has run once, and binding the same view again simply replaces the
 * card and repaints every part.
 */
package com.solnorix.etc.module.home.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.etc.module.debitcard.PrepaidCardHelper;
import com.solnorix.etc.module.debitcard.bean.PrepaidCardBean;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.DialogUtils;
import com.solnorix.phantom.plugin.etc.R;

/**
 * One card tile. It shows vanNumber and a normal or frozen status, and a tap opens the detail page
 * for the card's orderId.
 */
class PrepaidCardItemView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private TextView infoText;
    private TextView statusText;
    private PrepaidCardBean card;

    public PrepaidCardItemView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Attaches the inflated layout under this view, so the findViewById calls below search it.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_prepaid_card_item, this, true);
        // The info text ID comes from a different package's R class, so the inflated layout must
        // contain a view with that ID.
        infoText = findViewById(com.lorvonix.biz.advertisement.R.id.tv_info);
        statusText = findViewById(R.id.tv_status);
    }

    /**
     * Always reports dimen_140 by dimen_66, whatever the parent asks. super still measures the
     * children with the original specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getResources().getDimensionPixelSize(R.dimen.dimen_140), getResources().getDimensionPixelSize(R.dimen.dimen_66));
    }

    public void bind(PrepaidCardBean card) {
        // A null card leaves the previous binding in place.
        if (card == null) {
            return;
        }
        this.card = card;
        boolean isFreeze = card.isFreeze();
        // One flag drives every style below, so a frozen card shows the color_F43838 text, the
        // fff6f6 badge and the second gradient together.
        String statusStr = getResources().getString(isFreeze ? R.string.freeze : R.string.normal);
        DialogUtils.setTextOrEmpty(statusStr, statusText);
        statusText.setTextColor(isFreeze ? getResources().getColor(R.color.color_F43838) : getResources().getColor(R.color.color_457DFF));
        String infoStr = card.vanNumber;
        DialogUtils.setTextOrEmpty(infoStr, infoText);

        statusText.setBackgroundResource(isFreeze ? R.drawable.shape_fff6f6_4dp : R.drawable.shape_f3f7ff_4dp);
        // Both gradients run from top-left to bottom-right into white, and frozen cards get the
        // second one. The corner radius is in pixels.
        GradientDrawable normalBackground = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[] {0xfff3f7ff, 0xffffffff});
        normalBackground.setCornerRadius(8);

        GradientDrawable frozenBackground = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[] {0xfffff6f6, 0xffffffff});
        frozenBackground.setCornerRadius(8);

        // Both drawables are built fresh on every bind and only one is used, so tiles never share
        // a drawable instance.
        setBackground(isFreeze ? frozenBackground : normalBackground);

        // Setting the listener here, not in the constructor, keeps an unbound tile from being
        // clickable.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Guards against a click before any card has been bound.
        if (card == null) {
            return;
        }
        PrepaidCardHelper.openCardDetail(card.orderId);
        MbTrackHelper.trackTapForPrepaidHome("card_click");
    }
}
