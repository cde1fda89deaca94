/*
 * Callbacks for fetching a FacebookUrl: start, error or success; unlike most views here, it
 * extends no MvpView.
 */
package com.selbeno.loopinkit.view.interfaces;

import com.selbeno.loopinkit.model.bean.FacebookUrl;

public interface IFacebookUrlView {
    void getFacebookUrlSuccess(FacebookUrl url);

    void onRequestStart();

    void onRequestError(Throwable e);
}
