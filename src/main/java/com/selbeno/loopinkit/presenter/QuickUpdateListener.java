/*
 * Handles the reply to QuickUpdatePresenter.quickUpdate. A true result sets the presenter's
 * isQuickUpdate flag and deletes the guest file it read, while false leaves both unchanged. Every
 * outcome unsubscribes quickHttpSubscriber, and errors do nothing else, so the flag stays false
 * after a failed request.
 */
package com.selbeno.loopinkit.presenter;

import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.utils.Utils;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

class QuickUpdateListener implements SubscriberOnNextListener<HttpResult> {

    final QuickUpdatePresenter presenter;

    QuickUpdateListener(QuickUpdatePresenter presenter) {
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
        if (presenter.quickHttpSubscriber != null) {
            presenter.quickHttpSubscriber.unSubscribe();
        }
    }

    @Override
    public void onOtherError(Throwable e) {
        if (presenter.quickHttpSubscriber != null) {
            presenter.quickHttpSubscriber.unSubscribe();
        }
    }

    @Override
    public void onNext(HttpResult result) {
        // The unboxing cast needs a non-null Boolean; null throws NullPointerException and any
        // other type throws ClassCastException.
        if ((boolean) result.getData()) {
            presenter.isQuickUpdate = true;
            Utils.deleteFile(presenter.mContext.getPackageName(), "guest.sdk");
        }
        if (presenter.quickHttpSubscriber != null) {
            presenter.quickHttpSubscriber.unSubscribe();
        }
    }
}
