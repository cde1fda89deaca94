/*
 * Lists payment methods by name and highlights one of them. selectedItem starts at 0, so the first
 * row is highlighted until setSelectedItem changes it. Rows reuse a ViewHolder stored in the
 * view's tag, and this class uses the base class's mContext for resource lookups.
 */
package com.selbeno.loopinkit.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbeno.loopinkit.model.bean.Commodities;
import com.selbeno.loopinkit.utils.ResourceUtils;

import java.util.List;

public class NewPayMethodAdapter extends BaseViewAdapter {

	private List<Commodities> mCommodities;

	/**
	 * The index of the highlighted row. A value outside 0..getCount()-1 highlights no row.
	 */
	private int selectedItem = 0;

	public NewPayMethodAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return mCommodities != null ? mCommodities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mCommodities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = getInflaterView(ResourceUtils.getLayoutId(mContext, "loopin_item_pay"));

			holder.ivRight = (ImageView) view.findViewById(ResourceUtils.getId(mContext, "loopin_iv_method_right"));
			holder.tvMethodName = (TextView) view.findViewById(ResourceUtils.getId(mContext, "loopin_tv_pay_method"));
			holder.rlItem = (RelativeLayout) view.findViewById(ResourceUtils.getId(mContext, "loopin_rl_pay_method_item"));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Appending "" means a null name shows as the text "null".
		holder.tvMethodName.setText(mCommodities.get(position).getName() + "");

		// Each branch sets all three of background, arrow icon and text color, because a recycled
		// row keeps whatever look its previous position gave it.
		if (position == selectedItem) {
			view.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "loopin_btn_blue_8_shape"));
			holder.ivRight.setImageResource(ResourceUtils.getDrawableId(mContext, "ico_more4_press"));
			// getColor receives the color resource id resolved by name and returns the actual
			// color.
			holder.tvMethodName.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "white100")));
		} else {
			view.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "loopin_btn_gray_8_shape"));
			holder.ivRight.setImageResource(ResourceUtils.getDrawableId(mContext, "ico_more4_normal"));
			holder.tvMethodName.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "gray200")));
		}

		return view;
	}

	public void notifyDataChanged(List<Commodities> commodities) {
		mCommodities = commodities;
		notifyDataSetChanged();
	}

	/**
	 * Example: setSelectedItem(2) redraws the list with the third row blue and white-texted and
	 * all the others gray.
	 */
	public void setSelectedItem(int selectedPosition) {
		this.selectedItem = selectedPosition;
		notifyDataSetChanged();
	}

	static class ViewHolder {

		ImageView ivRight;
		TextView tvMethodName;
		RelativeLayout rlItem;
	}
}
