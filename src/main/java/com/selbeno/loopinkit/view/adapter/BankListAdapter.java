/*
 * Feeds a list of bank names to an AdapterView, one text row per name. The list is supplied
 * through notifyDataChanged, and until then getCount reports zero rows.
 */
package com.selbeno.loopinkit.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class BankListAdapter extends BaseViewAdapter {
    private Context mContext;
    private List<String> mBankList;
    public static int CHECKBOX_SELECT = 1;

    public BankListAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mBankList != null ? mBankList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mBankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Each call inflates a row from loopin_item_bank_list and sets the name at position into its
     * loopin_tv_bank_content text view, which is found by resource name.
     */
    public View getView(int position, View view, ViewGroup parent) {
        view = getInflaterView(mContext.getResources().getIdentifier("loopin_item_bank_list",
                "layout", mContext.getPackageName()));
        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder == null) {
            holder = new ViewHolder();
        }

        holder.tv_content = (TextView) view.findViewById(mContext.getResources().getIdentifier(
                "loopin_tv_bank_content", "id", mContext.getPackageName()));
        holder.tv_content.setText(mBankList.get(position));
        return view;
    }

    /**
     * The list reference is kept as given and the view redraws; passing null empties the list,
     * because getCount then returns 0.
     */
    public void notifyDataChanged(List<String> bankList) {
        mBankList = bankList;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tv_content;
    }
}
