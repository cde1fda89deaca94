package com.selbeno.loopinkit.interfaces;

import com.selbeno.loopinkit.model.bean.PayResult;

/**
 * Pay results of openPayCenter.
 */
public interface PayResultListener {
    void onPayResult(PayResult payResult);
}
