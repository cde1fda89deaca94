/*
 * Payment callbacks: the view hears of the start, a transport error, success without data, or
 * failure with a message.
 */
package com.selbeno.loopinkit.view.interfaces;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface IPayView extends MvpView {
    void onRequestStart();

    void onRequestError(Throwable e);

    void onPaySuccess();

    void onPayFailed(String msg);
}
