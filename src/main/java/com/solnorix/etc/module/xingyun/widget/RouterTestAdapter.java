/*
 * Shows router path strings in a RecyclerView, one TextView per row, and passes a tapped row's
 * adapter position to an optional listener.
 */
package com.solnorix.etc.module.xingyun.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

public class RouterTestAdapter extends RecyclerView.Adapter<RouterTestAdapter.ViewHolder> {

	private List<String> mRouterValues;
	private OnItemClickListener mOnItemClickListener;

	public RouterTestAdapter(List<String> routerValues) {
		this.mRouterValues = routerValues;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_router_test, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		String routerPath = mRouterValues.get(position);
		holder.mTvRouterPath.setText(routerPath);
		// The position is captured when the row is bound, but the listener is read at tap time, so
		// a listener set later still gets clicks without a rebind.
		holder.mTvRouterPath.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(position);
				}
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	@Override
	public int getItemCount() {
		// The list passed in is kept by reference; changes to it appear only after the caller
		// notifies the adapter.
		return mRouterValues.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		TextView mTvRouterPath;

		public ViewHolder(View itemView) {
			super(itemView);
			mTvRouterPath = (TextView) itemView.findViewById(R.id.tv_router_path);
		}
	}

	public interface OnItemClickListener {

		void onItemClick(int position);
	}
}
