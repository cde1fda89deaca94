/*
 * Password-recovery callbacks, generic in the reply type: the screen gives its input text, then
 * hears the outcome.
 */
package com.selbeno.loopinkit.view.interfaces;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface IFindPwdView<T> extends MvpView {
    String getEditStr();

    void onRequestStart();

    void onRequestError(Throwable e);

    void onSuccess(T data);
}
