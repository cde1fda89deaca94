/*
 * Routes the HttpSubscriber callbacks of LoginOrRegisterPresenter to its view. Every callback does
 * nothing when the presenter has no view. Errors go to the view and are also posted on the RxBus,
 * and successful results are passed to dealSuccess, which stores the user.
 */
package com.selbeno.loopinkit.presenter;

import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

class LoginOrRegisterListener implements SubscriberOnNextListener<HttpResult> {

    final LoginOrRegisterPresenter presenter;

    LoginOrRegisterListener(LoginOrRegisterPresenter presenter) {
        this.presenter = presenter;
    }
    @Override
    public void onStart() {
        if (presenter.mLoginOrRegisterView != null){
            presenter.mLoginOrRegisterView.onRequestStart();
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onApiError(ApiException e) {
        if (presenter.mLoginOrRegisterView != null){
            presenter.mLoginOrRegisterView.onRequestError(e);
            // The post sits inside the view check, so with no view attached the bus receives
            // nothing either.
            RxBus.getInstance().postApiException(e);
        }
    }

    @Override
    public void onOtherError(Throwable e) {
        if (presenter.mLoginOrRegisterView != null){
            presenter.mLoginOrRegisterView.onRequestError(e);
            RxBus.getInstance().postThrowable(e);
        }
    }

    @Override
    public void onNext(HttpResult result) {
        if (presenter.mLoginOrRegisterView != null){
            // dealSuccess decides for itself whether the status and data count as a success.
            presenter.dealSuccess(result);
        }
    }
}
