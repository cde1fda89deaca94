package com.selbeno.loopinkit.view.interfaces;

import com.selbeno.loopinkit.network.ApiException;

/**
 * What HttpSubscriber hands on of a request: start, the reply, completion, and the two kinds of error.
 */
public interface SubscriberOnNextListener<T> {
    void onStart();

    void onNext(T t);

    void onCompleted();

    void onApiError(ApiException e);

    void onOtherError(Throwable e);
}
