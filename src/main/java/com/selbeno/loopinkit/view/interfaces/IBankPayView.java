/*
 * Callbacks by which a Mosby view hears that a bank payment request started, succeeded with its
 * BankResult, or failed with a message.
 */
package com.selbeno.loopinkit.view.interfaces;

import com.hannesdorfmann.mosby.mvp.MvpView;
import com.selbeno.loopinkit.model.bean.BankResult;

public interface IBankPayView extends MvpView {
    void onRequestStart();

    void onPaySuccess(BankResult result);

    void onPayFailed(String msg);
}
