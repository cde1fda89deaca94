/*
 * Settings-dialog callbacks for the user-info request: start, error and success, plus isToLogin, a
 * yes-or-no answer asked of the view.
 */
package com.selbeno.loopinkit.view.interfaces;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface ISettingDialogView<T> extends MvpView {
    void onRequestStart();

    void onRequestError(Throwable e);

    void getUserSuccess();

    boolean isToLogin();
}
