/*
 * Fills list rows for employees. Each row shows the full name, a one-character avatar on a colored
 * circle, and a distance. getView reuses a recycled row and its ViewHolder when it can, then binds
 * the item at the given position. Tapping a row records an analytics event, reports through
 * BindPhoneReporter, and dials the employee's number when one is set.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnorix.analytics.Analytics;
import com.solnorix.etc.model.entities.EmployeeBean;
import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.common.BindPhoneReporter;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.phone.PhoneUtils;

import java.util.List;

@Deprecated
public class EmployeeAdapter extends BaseListAdapter<EmployeeBean> {

    public EmployeeAdapter(Context mContext, List<EmployeeBean> mDatas) {
        super(mContext, mDatas);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row whose tag is null gets a fresh holder, which is stored as its tag.
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_employee, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
        }

        final EmployeeBean itemData = getItem(i);
        if (itemData != null) {

            // With an empty name, both the name and the avatar text are cleared.
            if (!TextUtils.isEmpty(itemData.name)) {
                holder.mTvFullName.setText(itemData.name);
                // The avatar shows only the first character of the name. The isEmpty check above
                // guarantees at least one character, so this substring is valid.
                String firstName = itemData.name.substring(0, 1);
                holder.mTvFirstName.setText(firstName);
                // The circle color cycles by position: rows 0, 3 and 6 use ac1, rows 1, 4 and 7
                // use f7703f, and rows 2, 5 and 8 use 32c9a5.
                switch (i % 3) {
                    case 0:
                        holder.mTvFirstName.setBackgroundResource(R.drawable.shape_circle_ac1);
                        break;
                    case 1:
                        holder.mTvFirstName.setBackgroundResource(R.drawable.shape_circle_f7703f);
                        break;
                    case 2:
                        holder.mTvFirstName.setBackgroundResource(R.drawable.shape_circle_32c9a5);
                        break;
                    default:
                        holder.mTvFirstName.setBackgroundResource(R.drawable.shape_circle_ac1);
                        break;
                }
            } else {
                holder.mTvFullName.setText("");
                holder.mTvFirstName.setText("");
            }

            String distance = null;
            // The distance is parsed to an int to choose the unit. 1000 or more uses the km
            // format, with the raw distance divided by 1000. Smaller values show the parsed
            // integer, so 850 gives format_distance with "850".
            int intSafe = EtcHelper.toIntSafe(itemData.distance);
            if (intSafe >= 1000) {
                distance = mContext.getString(R.string.format_distance_km,
                        EtcHelper.divideFormat1(itemData.distance, 1000L));
            } else {
                distance = mContext.getString(R.string.format_distance, String.valueOf(intSafe));
            }

            holder.mTvDistance.setText(distance);

            // The handler captures the final itemData bound for this position. The event and the
            // report run on every tap, but dialing happens only when tel is not empty.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.getInstance().trackEvent("etc_data", "etc_page_li_ji_lian_xi");
                    BindPhoneReporter.reportBindPhone();
                    if (!TextUtils.isEmpty(itemData.tel)) {
                        PhoneUtils.dial(mContext, itemData.tel);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Caches the three text views of a row, so rebinding skips findViewById.
     */
    class ViewHolder {
        private TextView mTvFirstName;
        private TextView mTvFullName;
        private TextView mTvDistance;

        public ViewHolder(View view) {
            mTvFirstName = (TextView) view.findViewById(R.id.tv_first_name);
            mTvFullName = (TextView) view.findViewById(R.id.tv_full_name);
            mTvDistance = (TextView) view.findViewById(R.id.tv_distance);
        }
    }
}
