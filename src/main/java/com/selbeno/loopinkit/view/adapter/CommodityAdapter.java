/*
 * Fills commodity rows, each with an icon loaded by Glide and name, amount, currency and
 * description texts. Rows are recycled by storing a CommodityHolder in the view's tag, so view
 * lookups by resource name happen only when a row is first inflated. The item list comes from
 * notifyDataChanged, and getCount is zero until then.
 */
package com.selbeno.loopinkit.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selbeno.loopinkit.model.bean.Commodities;
import com.selbeno.loopinkit.utils.ResourceUtils;

import java.util.List;

public class CommodityAdapter extends BaseViewAdapter {

	private Context mContext;
	private List<Commodities.Commodity> mProductItems;

	public CommodityAdapter(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mProductItems != null ? mProductItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mProductItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CommodityHolder holder;
		// A new row is built only when the list offers no recycled view; the holder is stored as
		// the tag so later calls skip findViewById.
		if (view == null) {
			holder = new CommodityHolder();
			view = getInflaterView(ResourceUtils.getLayoutId(mContext, "loopin_item_commodity"));
			holder.ivIcon = (ImageView) view.findViewById(ResourceUtils.getId(mContext, "iv_commodity_icon"));
			holder.tvName = (TextView) view.findViewById(ResourceUtils.getId(mContext, "tv_commodity_name"));
			holder.tvAmount = (TextView) view.findViewById(ResourceUtils.getId(mContext, "tv_commodity_amount"));
			holder.tvCurrency = (TextView) view.findViewById(ResourceUtils.getId(mContext, "tv_commodity_currency"));
			holder.tvDescription = (TextView) view.findViewById(ResourceUtils.getId(mContext, "tv_commodity_description"));
			holder.btnShop = (ImageView) view.findViewById(ResourceUtils.getId(mContext, "btn_shop"));
			view.setTag(holder);
		} else {
			holder = (CommodityHolder) view.getTag();
		}

		Commodities.Commodity item = mProductItems.get(position);
		// A null entry is skipped, and its row's views are not changed.
		if (item != null) {

			// The gray color resource shows until the icon loads; dontAnimate makes the loaded
			// image appear without a fade.
			int colorId = ResourceUtils.getColorId(mContext, "gray");
			Glide.with(mContext).load(item.getIcon()).dontAnimate().placeholder(colorId).into(holder.ivIcon);
			holder.tvName.setText(item.getName());
			holder.tvAmount.setText(item.getAmount());
			holder.tvCurrency.setText(item.getCurrency());
			holder.tvDescription.setText(item.getDescription());

		}
		return view;
	}

	/**
	 * The list reference is kept as given; null leaves zero rows.
	 */
	public void notifyDataChanged(List<Commodities.Commodity> productItems) {
		mProductItems = productItems;
		notifyDataSetChanged();
	}

	static class CommodityHolder {
		ImageView ivIcon;
		TextView tvName;
		TextView tvAmount;
		TextView tvCurrency;
		TextView tvDescription;
		ImageView btnShop;
	}

}
