/*
 * IProductView used by Loopin.openPayCenter. onRequestStart shows the progress dialog, and either
 * result hides it again. On success the product list and the order id, stored as contextStr, open
 * CommodityActivity; on error the message is shown as a toast.
 */
package com.selbeno.loopinkit;

import android.content.Intent;

import com.selbeno.loopinkit.model.bean.Commodities;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.activity.CommodityActivity;
import com.selbeno.loopinkit.view.interfaces.IProductView;

import java.io.Serializable;
import java.util.List;

class PayCenterProductView implements IProductView {
    final Loopin loopin;
    final String contextStr;

    PayCenterProductView(Loopin loopin, String contextStr) {
        this.loopin = loopin;
        this.contextStr = contextStr;
    }

    public void onSuccess(List<Commodities> productList) {
        Loopin.getInstance().hideProgressDialog();
        Intent intent = new Intent(Loopin.context, CommodityActivity.class);
        // The list is cast to Serializable for the extra, so the List passed in must be
        // serializable, or the cast throws.
        intent.putExtra("mProductList", (Serializable)productList);
        intent.putExtra("contextStr", this.contextStr);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Loopin.context.startActivity(intent);
    }

    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(Loopin.context).showToast(e.getMessage());
    }

    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(Loopin.context, false, "");
    }
}
