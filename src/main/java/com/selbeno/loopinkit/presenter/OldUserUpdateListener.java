/*
 * Handles the reply to QuickUpdatePresenter's old-user migration request. A successful result is
 * passed to the presenter's dealSuccess. In every case oldHttpSubscriber is then unsubscribed, and
 * errors have no other effect.
 */
package com.selbeno.loopinkit.presenter;

import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

class OldUserUpdateListener implements SubscriberOnNextListener<HttpResult> {

    final QuickUpdatePresenter presenter;

    OldUserUpdateListener(QuickUpdatePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onApiError(ApiException e) {
        if (presenter.oldHttpSubscriber != null) {
            presenter.oldHttpSubscriber.unSubscribe();
        }
    }

    @Override
    public void onOtherError(Throwable e) {
        if (presenter.oldHttpSubscriber != null) {
            presenter.oldHttpSubscriber.unSubscribe();
        }
    }

    @Override
    public void onNext(HttpResult result) {
        // dealSuccess checks the status and data itself, so a non-zero status changes nothing
        // except the unsubscribe below.
        presenter.dealSuccess(result);
        if (presenter.oldHttpSubscriber != null) {
            presenter.oldHttpSubscriber.unSubscribe();
        }
    }
}
