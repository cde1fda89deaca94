/*
 * Shows payment channels as logo images, one ImageView per row, each loaded by Glide from the
 * channel's logo. Rows reuse a PayIconViewHolder stored in the view's tag. The channel list is set
 * through notifyDataChanged.
 */
package com.selbeno.loopinkit.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selbeno.loopinkit.model.bean.PayChannels;
import com.selbeno.loopinkit.utils.ResourceUtils;

import java.util.List;

public class PayMethodAdapter extends BaseViewAdapter {

	private Context mContext;
	private List<PayChannels.PayChannel> mPayChannels;

	public PayMethodAdapter(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override public int getCount() {
		return mPayChannels != null ? mPayChannels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mPayChannels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		PayIconViewHolder holder;
		if (view == null) {
			holder = new PayIconViewHolder();
			view = getInflaterView(ResourceUtils.getLayoutId(mContext, "loopin_item_pay_method"));
			holder.image = (ImageView) view.findViewById(ResourceUtils.getId(mContext, "loopin_iv_pay_method"));
			view.setTag(holder);
		} else {
			holder = (PayIconViewHolder) view.getTag();
		}

		// When the channel or its logo is null, no load starts and the image view is left as it
		// is.
		if(mPayChannels != null){
			PayChannels.PayChannel channel = mPayChannels.get(position);
			if (channel != null && channel.getLogo() != null) {
				int colorId = ResourceUtils.getColorId(mContext, "gray");
				// Gray shows until the logo arrives; a new into() on the same view replaces any
				// earlier Glide request for that view.
				Glide.with(mContext).load(channel.getLogo()).placeholder(colorId).into(holder.image);
			}
		}

		return view;
	}

	public void notifyDataChanged(List<PayChannels.PayChannel> payChannels) {
		// The list reference is kept as given; null leaves zero rows.
		mPayChannels = payChannels;
		notifyDataSetChanged();
	}

	public class PayIconViewHolder {

		public ImageView image;

		public PayIconViewHolder() {
		}

	}

}
