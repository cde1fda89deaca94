package com.selbeno.loopinkit.interfaces;

import com.selbeno.loopinkit.model.bean.PayResult;

/**
 * Pay results of makePayment and makeWeb.
 */
public interface PayCallback {
    void onPayResult(PayResult payResult);
}
