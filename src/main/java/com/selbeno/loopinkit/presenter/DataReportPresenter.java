/*
 * Sends statistics reports to either the private or the open endpoint and ignores how they end.
 * Both methods share one subscriber field, so calling either one unsubscribes the subscriber of a
 * report that may still be running.
 */
package com.selbeno.loopinkit.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.Map;

public class DataReportPresenter extends MvpBasePresenter{

    HttpSubscriber httpSubscriber = null;

    public void reportPrivate (Map<String, String> map){
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(reportOnNext);
        HttpMethod.getInstance().reportPrivate(httpSubscriber, map, "/system/private/stat");
    }

    public void reportPublic (Map<String, String> map){
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(reportOnNext);
        HttpMethod.getInstance().reportPublic(httpSubscriber, map, "/system/open/stat");
    }

    /**
     * Every callback is empty, so success, API errors and other errors are all dropped without
     * reaching a view; this presenter has no view type at all.
     */
    private SubscriberOnNextListener reportOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onNext(HttpResult httpResult) {
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException ex) {

        }

        @Override
        public void onOtherError(Throwable e) {

        }
    };

}
