/*
 * Passes an RxJava subscription's start, items, completion and errors on to a
 * SubscriberOnNextListener. Errors are sorted by type: connection failures and JSON parse failures
 * show a toast, looked up by resource name, and then go to onOtherError. An ApiException goes to
 * onApiError, and any other error goes to onOtherError. With a null listener, every callback does
 * nothing except the error logging in onError.
 */
package com.selbeno.loopinkit.model;

import android.content.Context;
import android.util.MalformedJsonException;

import com.google.gson.JsonSyntaxException;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import rx.Subscriber;

public class HttpSubscriber<T> extends Subscriber<T> {
    public static final String NETWORK_EXCEPTION = "network_error";
    private SubscriberOnNextListener mSubscriberOnNextListener;
    private Context mContext;

    public HttpSubscriber(SubscriberOnNextListener mSubscriberOnNextListener) {
        this.mSubscriberOnNextListener = mSubscriberOnNextListener;
        // The context is fetched once here and reused by onError for resource lookups and toasts.
        mContext = Loopin.getContext();
    }

    @Override
    public void onCompleted() {
        if (mSubscriberOnNextListener != null) {
            mSubscriberOnNextListener.onCompleted();
        }
    }

    @Override
    public void onError(Throwable e) {
        LLogger.e(e.toString());
        e.printStackTrace();
        if (mSubscriberOnNextListener != null) {
            if (e instanceof SocketTimeoutException || e instanceof ConnectException || e instanceof UnknownHostException) {
                // getIdentifier resolves the string by name at run time, so the app must define a
                // string resource named network_error; if it is missing, getIdentifier returns 0
                // and that id is passed to showToast.
                int msgId = mContext.getResources().getIdentifier(NETWORK_EXCEPTION,
                        "string", mContext.getPackageName());
                ToastUtil.getInstance(mContext).showToast(msgId);
                mSubscriberOnNextListener.onOtherError(e);
            } else if (e instanceof MalformedJsonException || e instanceof JsonSyntaxException) {
                // The server-error message is looked up by the literal name loopin_server_error
                // and shown for both Android's MalformedJsonException and Gson's
                // JsonSyntaxException.
                int msgId = mContext.getResources().getIdentifier("loopin_server_error",
                        "string", mContext.getPackageName());
                ToastUtil.getInstance(mContext).showToast(msgId);
                mSubscriberOnNextListener.onOtherError(e);
            } else if (e instanceof ApiException) {
                ApiException ex = (ApiException) e;
                mSubscriberOnNextListener.onApiError(ex);
            } else {
                mSubscriberOnNextListener.onOtherError(e);
            }

        }
    }

    @Override
    public void onNext(T t) {
        if (mSubscriberOnNextListener != null) {
            mSubscriberOnNextListener.onNext(t);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mSubscriberOnNextListener != null) {
            mSubscriberOnNextListener.onStart();
        }
    }

    public void unSubscribe() {
        // The isUnsubscribed check makes repeated calls harmless; once unsubscribed, this
        // subscriber receives no further onNext, onError or onCompleted calls.
        if (!isUnsubscribed()) {
            unsubscribe();
        }
    }
}
