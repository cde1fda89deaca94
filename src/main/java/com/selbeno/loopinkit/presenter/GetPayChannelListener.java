/*
 * Handles the reply to the pay-channel request that GetPayChannelPresenter starts, reading the
 * context and order fields the presenter stored just before the call. Every callback that does
 * work first hides the shared progress dialog. When at least one channel comes back, it opens
 * PayActivity in a new task and passes it the channels and order data. An API error or an empty
 * channel list shows a toast and reports a PayResult through the presenter's pay callback.
 */
package com.selbeno.loopinkit.presenter;

import android.content.Intent;

import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.bean.PayChannels;
import com.selbeno.loopinkit.model.bean.PayResult;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.activity.PayActivity;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

class GetPayChannelListener implements SubscriberOnNextListener<HttpResult> {
    final GetPayChannelPresenter presenter;

    GetPayChannelListener(GetPayChannelPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onApiError(ApiException e) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(presenter.mContext).showToast(e.getMessage());
        // The API status and message are forwarded unchanged, and the last two fields are empty;
        // setPayCallback must have been called before this point, because mPayCallback is
        // dereferenced without a check.
        PayResult payResult = new PayResult(e.getStatus(), e.getMessage(), "", "");
        presenter.mPayCallback.onPayResult(payResult);
    }

    @Override
    public void onOtherError(Throwable e) {
        // Non-API failures only dismiss the dialog, so the pay callback receives no PayResult for
        // them.
        Loopin.getInstance().hideProgressDialog();
    }

    @Override
    public void onNext(HttpResult result) {
        Loopin.getInstance().hideProgressDialog();
        // The cast assumes the request's data is always a PayChannels; any other payload type
        // throws ClassCastException here.
        PayChannels oResult = (PayChannels) result.getData();
        if (oResult.getPay_channel().size() >= 1) {
            Intent intent = new Intent(presenter.mContext, PayActivity.class);
            intent.putExtra("payChannels", oResult);
            intent.putExtra("gameOrder", presenter.mGameOrder);
            intent.putExtra("gameTime", presenter.mGameTime);
            intent.putExtra("productId", presenter.mProductId);
            // mContext need not be an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to
            // start an activity from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            presenter.mContext.startActivity(intent);
        } else {
            // The string is looked up by name in the host app's package at runtime; getIdentifier
            // returns 0 when no resource has that name.
            int res_id = presenter.mContext.getResources().getIdentifier("invalid_pay_channel", "string", presenter.mContext.getPackageName());
            ToastUtil.getInstance(presenter.mContext).showToast(res_id);

            // Status 201 marks the empty-channel case, and the message is the same localized text
            // shown in the toast.
            PayResult payResult = new PayResult(201, presenter.mContext.getResources().getString(res_id), "", "");
            presenter.mPayCallback.onPayResult(payResult);
        }
    }
}
