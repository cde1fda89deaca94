/*
 * Shared base for the list adapters here: it holds the context and one LayoutInflater, both
 * created at construction, and inflates item layouts by id.
 */
package com.selbeno.loopinkit.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

public abstract class BaseViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    public Context mContext;

    public BaseViewAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public View getInflaterView(int layoutId) {
        // Inflating with no parent means the item root's layout_ attributes are not applied
        // against the list.
        return mInflater.inflate(layoutId, null);
    }
}
