/*
 * Lists invoice titles, each as name and tax number, and hides itself when there are none.
 * setTitles drops titles with a repeated titleId and inflates a container with one row per title.
 * When more than one title remains, the list is cut to one and a half rows behind a "more" control
 * that shows the count and expands the list when tapped.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.module.xingyun.beans.InvoiceApplyTitle;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class InvoiceTitleListView extends LinearLayout {

	public InvoiceTitleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitles(List<InvoiceApplyTitle> titles) {
		setTitles(titles, false);
	}

	/**
	 * showLine toggles the divider in the inflated container; the one-argument form hides it.
	 */
	public void setTitles(List<InvoiceApplyTitle> titles, boolean showLine) {
		if (CollectionUtils.isEmpty(titles)) {
			setVisibility(GONE);
			return;
		}

		List<InvoiceApplyTitle> distinct = distinctTitles(titles);

		setVisibility(VISIBLE);
		// Clears the previous call's container, so repeated calls replace the list instead of
		// stacking it.
		removeAllViews();

		LayoutInflater inflate = LayoutInflater.from(getContext());
		final View rootView = inflate.inflate(R.layout.view_invoice_title_list, this, false);
		final LinearLayout titleList = (LinearLayout) rootView.findViewById(R.id.ll_title_list);
		final View titleMoreView = rootView.findViewById(R.id.ll_invoice_more);
		final TextView moreTextView = (TextView) rootView.findViewById(R.id.tv_more);
		View line = rootView.findViewById(R.id.v_line);
		if (showLine) {
			line.setVisibility(VISIBLE);
		} else {
			line.setVisibility(GONE);
		}
		addView(rootView);

		int height = 0;
		for (InvoiceApplyTitle title : distinct) {
			View view = LayoutInflater.from(getContext())
					.inflate(R.layout.item_open_invoice_title, titleList, false);
			TextView tvTitleName = (TextView) view.findViewById(R.id.tv_invoice_title_name);
			TextView tvTaxNumber = (TextView) view.findViewById(R.id.tv_invoice_taxno);

			tvTitleName.setText(title.titleName);
			// An empty tax number shows a placeholder string instead of a blank.
			tvTaxNumber.setText(TextUtils.isEmpty(
					title.taxNo) ? AppContext.getContext().getString(R.string.label_person_title_no_taxno) : title.taxNo);

			titleList.addView(view);

			// Measures with unspecified specs; height ends up as the last row's natural height and
			// sizes the collapsed list.
			view.measure(0, 0);
			height = view.getMeasuredHeight();
		}

		final ViewGroup.LayoutParams layoutParams = titleList.getLayoutParams();
		if (distinct.size() > 1) {
			titleMoreView.setVisibility(VISIBLE);
			titleMoreView.setOnClickListener(new PreventOverFastClickListener() {
				@Override
				public void onPerformClick(View v) {
					// Expanding is one-way: the control hides itself and the list stays at wrap
					// content until setTitles runs again.
					titleMoreView.setVisibility(GONE);
					ViewGroup.LayoutParams layoutParams = titleList.getLayoutParams();
					layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					titleList.setLayoutParams(layoutParams);
				}
			});
			moreTextView.setText(AppContext.getContext().
					getString(R.string.format_title_count, String.valueOf(distinct.size())));
			// With 80 px rows the collapsed list is 120 px, showing one full row and half of the
			// next.
			layoutParams.height = (int) (height * 1.5f);
		} else {
			titleMoreView.setVisibility(GONE);
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		titleList.setLayoutParams(layoutParams);
	}

	/**
	 * Keeps the first title for each titleId in input order, checking each candidate against all
	 * titles kept so far; kept titles need a non-null titleId. Input [A, B, A2], where A2 has A's
	 * id, yields [A, B]. An empty list returns an empty list.
	 */
	public List<InvoiceApplyTitle> distinctTitles(List<InvoiceApplyTitle> titles) {
		List<InvoiceApplyTitle> titleList = new ArrayList<>();
		for (int i = 0; i < titles.size(); i++) {
			InvoiceApplyTitle title = titles.get(i);
			if (i == 0) {
				titleList.add(title);
				continue;
			}

			boolean isContained = false;
			for (InvoiceApplyTitle item : titleList) {
				if (item.titleId.equals(title.titleId)) {
					isContained = true;
					break;
				}
			}

			if (!isContained) {
				titleList.add(title);
			}
		}
		return titleList;
	}
}
