/*
 * Callbacks for a password-change screen: it supplies the request parameters as a map, then hears
 * of start, success or error.
 */
package com.selbeno.loopinkit.view.interfaces;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.Map;

public interface IChangePwdView extends MvpView {
    Map<String, String> getParams();

    void onRequestStart();

    void onChangeSuccess();

    void onRequestError(Throwable e);
}
