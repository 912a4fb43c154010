/*
 * Lists cancellation reasons as checkable rows. A free-text input opens under the row whose reason
 * id passes CancelCardHelper.isCode199, but only while that row is checked. The input's hint
 * depends on ServiceModeChecker.isServiceModeTwo(), which chooses between the change-card and the
 * cancel-card wording.
 */
package com.solnorix.etc.module.cancelcard.apply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solnorix.etc.module.cancelcard.bean.CommonReason;
import com.solnorix.etc.module.cancelcard.helper.CancelCardHelper;
import com.solnorix.etc.module.cancelcard.helper.ServiceModeChecker;
import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.widget.CheckableLinearLayout;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

public class ReasonAdapter extends BaseListAdapter<CommonReason> {

    private int mode;

    public ReasonAdapter(Context context, List<CommonReason> list, int mode) {
        super(context, list);
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ReasonViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.reason_list_item, parent, false);
            viewHolder = new ReasonViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReasonViewHolder) convertView.getTag();
        }
        // There is no bounds or null check here, so position must lie within mList and the item
        // must be non-null.
        bindReason(mList.get(position), viewHolder);
        return convertView;
    }

    /**
     * The checked state is read from the row's CheckableLinearLayout, not from the reason. The
     * input therefore appears only once that view is checked and the row is bound again. Any other
     * case hides the input and shows the divider in its place.
     */
    private void bindReason(CommonReason reason, ReasonViewHolder viewHolder) {
        viewHolder.titleView.setText(reason.getName());
        // 选中特定原因时显示输入框
        boolean checked = viewHolder.reasonLayout.isChecked();
        if (CancelCardHelper.isCode199(reason.getId()) && checked) {
            viewHolder.dividerView.setVisibility(View.GONE);
            viewHolder.inputLayout.setVisibility(View.VISIBLE);
            if (ServiceModeChecker.isServiceModeTwo()) {
                viewHolder.inputView.setHint(R.string.hint_change_card_reason);
            } else {
                viewHolder.inputView.setHint(R.string.hint_cancel_card_reason);
            }
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
            viewHolder.inputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the row's child views, looked up once and stored as the view's tag.
     */
    static class ReasonViewHolder {
        CheckableLinearLayout reasonLayout;
        CheckedTextView titleView;
        View dividerView;
        LinearLayout inputLayout;
        EditText inputView;

        ReasonViewHolder(View root) {
            reasonLayout = (CheckableLinearLayout) root.findViewById(R.id.cll_reason);
            titleView = (CheckedTextView) root.findViewById(R.id.ctv_reason_title);
            dividerView = root.findViewById(R.id.v_reason_divider);
            inputLayout = (LinearLayout) root.findViewById(R.id.ll_reason_input);
            inputView = (EditText) root.findViewById(R.id.et_reason_input);
        }
    }
}
