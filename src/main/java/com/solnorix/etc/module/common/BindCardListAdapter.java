/*
 * Lists the user's bound cards with a selection mark, channel icon, masked number and an unbind
 * action, and switches the globally current card on a row tap. The adapter wraps the caller's
 * list, and setCards refills that list in place. A tap on a rechargeable card records it in
 * BindCardStore. If it differs from the previous current card, the tap also retargets a valid
 * stored order, fires a silent detail query and broadcasts a card-change message, then forwards to
 * the item click listener. The delete action goes to DeleteListener, never for bill cards.
 */
package com.solnorix.etc.module.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.http.task.BindCardChooseTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.BindCardInfo;
import com.solnorix.etc.model.entities.EtcOrderInfo;
import com.solnorix.etc.widget.EtcChannelEnum;
import com.solnorix.etc.widget.UIMessageCenter;
import com.solnorix.phantom.plugin.etc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindCardListAdapter extends BaseAdapter {

    private final Context context;
    private final List<BindCardInfo> cards;
    /**
     * Optional. It is called after the store has been updated on a row tap and receives the tapped
     * card area view.
     */
    private View.OnClickListener itemClickListener;
    private DeleteListener deleteListener;
    /**
     * Defaults to true. It only affects non-bill cards, whose delete action is hidden when it is
     * false.
     */
    private boolean deleteButtonVisible = true;

    public BindCardListAdapter(Context context, List<BindCardInfo> cards) {
        this.context = context;
        this.cards = cards;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Keeps the list instance the adapter was built with and copies the new entries into it. A
     * null argument or a null backing list leaves the contents unchanged.
     */
    public void setCards(List<BindCardInfo> cards) {
        if (this.cards == null || cards == null) {
            return;
        }
        this.cards.clear();
        this.cards.addAll(cards);
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.etc_bind_card_home_item, parent, false);
            holder = new ViewHolder();
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.tv_select);
            holder.channelIcon = (ImageView) convertView.findViewById(R.id.image_channel_icon);
            holder.cardNoText = (TextView) convertView.findViewById(R.id.tv_card_no);
            holder.otherInfoText = (TextView) convertView.findViewById(R.id.tv_other_info);
            holder.cardArea = (RelativeLayout) convertView.findViewById(R.id.ll_has_bind);
            holder.deleteText = (TextView) convertView.findViewById(R.id.tv_del);
            holder.billLabel = (TextView) convertView.findViewById(R.id.tv_bill_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions beyond the backing list are returned without binding.
        if (position < cards.size()) {
            //绑卡列表
            final BindCardInfo card = cards.get(position);
            if (card == null) {
                return convertView;
            }
            // The click handler reads the card back from this tag rather than from the captured
            // variable.
            holder.cardArea.setTag(card);
            holder.cardArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BindCardInfo card = (BindCardInfo) v.getTag();
                    if (card == null) {
                        return;
                    }

                    // Non-rechargeable cards stop here with a toast. They never become current,
                    // and the item listener is not called.
                    if (!card.supportDeposit) {
                        ToastManager.getInstance().show(R.string.label_etc_can_not_recharge);
                        return;
                    }
                    //存入当前卡
                    BindCardInfo currentCard = BindCardStore.getCurrentCard();
                    BindCardStore.setCurrentCard(card);
                    // Cards are compared by cardNo only, and having no previous card counts as a
                    // change. Example: previous A and tapped A means no order update, query or
                    // broadcast; tapped B runs all three.
                    boolean isDifferent = currentCard == null || !currentCard.cardNo.equals(card.cardNo);
                    //如果当前卡和原选择的卡不同
                    if (isDifferent) {
                        EtcOrderInfo orderInfo = BindCardStore.getOrderInfo();
                        // Only a valid stored order is pointed at the new card's number, owner and
                        // plate. The order is saved back in both cases.
                        if (BindCardStore.isOrderValid()) {
                            orderInfo.cardNo = card.cardNo;
                            orderInfo.cardOwner = card.cardUserName;
                            orderInfo.plateNumber = card.plateNumber;
                        }
                        BindCardStore.saveOrderInfo(orderInfo);
                        // Silent detail query for the new card; queryCardDetail turns off the
                        // progress dialog and the toast.
                        queryCardDetail(card.cardNo);
                        //通知卡片切换
                        UIMessageCenter.getInstance().notifyBindEtcCardChangeMsg(0);
                    }

                    //点击item
                    if (itemClickListener != null) {
                        itemClickListener.onClick(v);
                    }
                }
            });

            // Bill cards use a fixed channel icon key and show a label in place of the delete
            // action. Other cards take the icon key from the first four characters of the card
            // number.
            if (card.lsBillCard()) {
                holder.deleteText.setVisibility(View.GONE);
                holder.billLabel.setVisibility(View.VISIBLE);
                holder.channelIcon.setImageResource(EtcChannelEnum.getListIconByNetNo("qfjz"));
            } else {
                holder.channelIcon.setImageResource(EtcChannelEnum.getListIconByNetNo(card.cardNo.substring(0, 4)));
                holder.deleteText.setVisibility(View.VISIBLE);
                holder.billLabel.setVisibility(View.GONE);
                // For non-bill cards, the final visibility of the delete action follows
                // deleteButtonVisible.
                if (deleteButtonVisible) {
                    holder.deleteText.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteText.setVisibility(View.GONE);
                }
            }
            holder.deleteText.setTag(card);
            // 解绑
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BindCardInfo card = (BindCardInfo) v.getTag();
                    // Checked again at click time, so a bill card never reaches the delete
                    // listener.
                    if (deleteListener != null && card != null && !card.lsBillCard()) {
                        deleteListener.onDelete(card);
                    }
                }
            });

            // Display text is the type tip, a space, the first four characters, four asterisks,
            // then the last four. Example: 1234567890125678 becomes tip + " 1234****5678". A
            // number shorter than four characters makes substring throw, and cardTip stays empty.
            String cardTip = "";
            try {
                cardTip = card.cardNo.substring(0, 4) + "****" + card.cardNo.substring(card.cardNo.length() - 4);
                cardTip = getCardTypeTip(card.cardNo) + " " + cardTip;
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.otherInfoText.setText(card.plateNumber);
            holder.cardNoText.setText(cardTip);

            //选中项
            BindCardInfo currentCard = BindCardStore.getCurrentCard();
            if (currentCard != null && currentCard.cardNo.equals(card.cardNo)) {
                holder.selectIcon.setImageResource(R.drawable.list_card_select);
            } else {
                holder.selectIcon.setImageResource(R.drawable.list_card_normal);
            }

        }
        return convertView;
    }

    /**
     * Casts the adapter's context to Activity, so the adapter must be built with an Activity
     * context for a card switch to work.
     */
    private void queryCardDetail(String cardNo) {
        Map<String, Object> params = new HashMap<>();
        params.put("cardNo", cardNo);
        new BindCardChooseTask((Activity) context) {

            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }

            @Override
            protected boolean isShowToast() {
                return false;
            }
        }.execute(new RequestParams(params));
    }

    /**
     * Maps a card number to a tip by prefix. Channels are checked in this fixed order and the
     * first match wins. SHAN_DONG and SHAN_DONG_02 share one tip, and JIANG_SU numbers are split
     * further by isJiangSuCard. No match gives the unknown-card tip.
     */
    private String getCardTypeTip(String cardNo) {
        if (cardNo.startsWith(CardHandleClient.EtcChannel.SHAN_XI.getNetNo())) {
            return context.getString(R.string.san_qin_card_tip);
        }
        if (cardNo.startsWith(CardHandleClient.EtcChannel.GUI_ZHOU.getNetNo())) {
            return context.getString(R.string.qian_tong_card_tip);
        }
        if (cardNo.startsWith(CardHandleClient.EtcChannel.SHAN_DONG.getNetNo())) {
            return context.getString(R.string.lu_tong_card_tip);
        }
        if (cardNo.startsWith(CardHandleClient.EtcChannel.GAN_SU.getNetNo())) {
            return context.getString(R.string.long_tong_card_tip);
        }
        if (cardNo.startsWith(CardHandleClient.EtcChannel.LIAO_NING.getNetNo())) {
            return context.getString(R.string.liao_tong_card_tip);
        }
        if (cardNo.startsWith(CardHandleClient.EtcChannel.SI_CHUAN.getNetNo())) {
            return context.getString(R.string.shu_tong_card_tip);
        }
        if (cardNo.startsWith(CardHandleClient.EtcChannel.SHAN_DONG_02.getNetNo())) {
            return context.getString(R.string.lu_tong_card_tip);
        }
        if (cardNo.startsWith(CardHandleClient.EtcChannel.GUANG_DONG.getNetNo())) {
            return context.getString(R.string.yue_tong_card_tip);
        }

        if (cardNo.startsWith(CardHandleClient.EtcChannel.GUANG_XI.getNetNo())) {
            return context.getString(R.string.guang_xi_card_tip);
        }

        if (cardNo.startsWith(CardHandleClient.EtcChannel.JIANG_SU.getNetNo())) {
            if (CardHandleClient.isJiangSuCard(cardNo)) {
                return context.getString(R.string.yun_zheng_card_tip);
            }
            return context.getString(R.string.su_tong_card_tip);
        }

        return context.getString(R.string.unknown_card_tip);
    }

    /**
     * Takes effect on the next bind of each row; the setter does not refresh the list.
     */
    public void setDeleteButtonVisible(boolean deleteButtonVisible) {
        this.deleteButtonVisible = deleteButtonVisible;
    }

    static class ViewHolder {
        ImageView selectIcon;
        ImageView channelIcon;
        TextView cardNoText;
        TextView otherInfoText;
        RelativeLayout cardArea;
        TextView deleteText;
        TextView billLabel;
    }

    /**
     * Callback for the delete action; it receives the non-bill card whose delete text was tapped.
     */
    interface DeleteListener {
        void onDelete(BindCardInfo card);
    }
}
