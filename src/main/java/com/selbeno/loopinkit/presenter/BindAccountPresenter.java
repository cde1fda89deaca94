/*
 * Binds an account using parameters from the attached view and reports the result back to that
 * view. Each call unsubscribes the previous subscriber first. Every callback checks getView(),
 * which is null while no view is attached.
 */
package com.selbeno.loopinkit.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.view.interfaces.IBindAccView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

public class BindAccountPresenter extends MvpBasePresenter<IBindAccView> {

    HttpSubscriber httpSubscriber = null;

    public void bindAccount() {
        if (httpSubscriber != null) {
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber(bindAccOnNext);

        // With no view attached nothing is sent, although the new subscriber has already replaced
        // the old one.
        if (getView() != null) {
            HttpMethod.getInstance().bindAccount(httpSubscriber, getView().getParams());
        }
    }

    private SubscriberOnNextListener bindAccOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (getView() != null) {
                getView().onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (getView() != null) {
                // The data must be a Boolean. Only true calls onBindSuccess; false gives the view
                // no callback at all.
                if ((Boolean) httpResult.getData()) {
                    getView().onBindSuccess();
                }
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException ex) {
            if (getView() != null) {
                getView().onRequestError(ex);
            }
        }

        // Both error kinds go to the same onRequestError.
        @Override
        public void onOtherError(Throwable e) {
            if (getView() != null) {
                getView().onRequestError(e);
            }
        }
    };
}
