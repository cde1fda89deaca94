/*
 * Callbacks for an account-binding screen: it supplies the request parameters as a map, then hears
 * of start, success or error.
 */
package com.selbeno.loopinkit.view.interfaces;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.Map;

public interface IBindAccView extends MvpView {
    Map<String, String> getParams();

    void onRequestStart();

    void onBindSuccess();

    void onRequestError(Throwable e);
}
