/*
 * Login or register callbacks, generic in the reply type: the screen gives the account and
 * password, then hears the outcome.
 */
package com.selbeno.loopinkit.view.interfaces;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface ILoginOrRegView<T> extends MvpView {
    String getUserAccount();

    String getUserPwd();

    void onRequestStart();

    void onRequestError(Throwable e);

    void loginOrRegisterSuccess(T data);
}
