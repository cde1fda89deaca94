/*
 * Sends each PayResult to both of Loopin's current pay listeners, payCallback and
 * payResultListener, when each is set. A code of 0 counts as success and calls trackPurchase once
 * per listener notified, so twice when both are set.
 */
package com.selbeno.loopinkit;

import com.selbeno.loopinkit.model.bean.PayResult;

import rx.functions.Action1;

class PayResultAction implements Action1<PayResult> {
    final Loopin loopin;

    PayResultAction(Loopin loopin) {
        this.loopin = loopin;
    }

    public void call(PayResult payResult) {
        if(loopin.payCallback != null) {
            loopin.payCallback.onPayResult(payResult);
            if(payResult.getCode() == 0) {
                loopin.trackPurchase(payResult.getAmount(), payResult.getCurrency());
            }
        }

        if(loopin.payResultListener != null) {
            loopin.payResultListener.onPayResult(payResult);
            if(payResult.getCode() == 0) {
                loopin.trackPurchase(payResult.getAmount(), payResult.getCurrency());
            }
        }

    }
}
