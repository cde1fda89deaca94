/*
 * Sends a bank payment request and reports the outcome to the view given at construction. Each
 * payBank call unsubscribes the previous subscriber, then wraps payBankOnNext in a new
 * HttpSubscriber, so only the latest call's listener is active. A response becomes onPaySuccess,
 * and either kind of error becomes onPayFailed with the exception's message.
 */
package com.selbeno.loopinkit.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.interfaces.PayCallback;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.BankResult;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.view.interfaces.IBankPayView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

public class BankPayPresenter extends MvpBasePresenter<IBankPayView> {

    HttpSubscriber httpSubscriber = null;
    IBankPayView mIBankPayView;
    /**
     * This field is static, so one callback is shared by every instance and can be set before any
     * instance exists.
     */
    static  PayCallback mPayCallback;

    public BankPayPresenter (IBankPayView iBankPayView) {
        mIBankPayView = iBankPayView;
    }

    public static void setPayCallback(PayCallback payCallback) {
        mPayCallback = payCallback;
    }

    public void payBank(String payChannelId, String bankCode, String orderId) {
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(payBankOnNext);

        // clientname is always "android"; the other three values are passed through as given.
        Map param = new HashMap();
        param.put("bankcode", bankCode);
        param.put("paychannelid", payChannelId);
        param.put("orderid", orderId);
        param.put("clientname", "android");
        HttpMethod.getInstance().payBank(httpSubscriber, param, "/pay/nhantien/bankpay");
    }

    private SubscriberOnNextListener payBankOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIBankPayView != null) {
                mIBankPayView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIBankPayView != null) {
                // The response data must be a BankResult, or this cast throws.
                BankResult bankResult = (BankResult) httpResult.getData();
                mIBankPayView.onPaySuccess(bankResult);
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException ex) {
            if (mIBankPayView != null) {
                mIBankPayView.onPayFailed(ex.getMessage());
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            // Other errors are reported by their own message as well, so the view gets a single
            // failure callback for both kinds.
            if (mIBankPayView != null) {
                mIBankPayView.onPayFailed(e.getMessage());
            }
        }
    };

}
