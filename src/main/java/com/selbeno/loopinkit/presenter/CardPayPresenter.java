/*
 * Pays with a card, reports the result to the view given at construction and announces success on
 * RxBus. payCard records the amount and currency, unsubscribes any earlier subscriber, and sends
 * the card number, PIN, carrier, order ID and channel ID. The listener then reports success, or
 * failure with the error message.
 */
package com.selbeno.loopinkit.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.PayResult;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.view.interfaces.IPayView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

public class CardPayPresenter extends MvpBasePresenter<IPayView> {

    IPayView mIPayView;
    HttpSubscriber httpSubscriber = null;
    /**
     * These are kept only so onNext can put them in the PayResult. They are not sent with the
     * request, and each payCard call overwrites them.
     */
    String amount, currency;

    public CardPayPresenter (IPayView iPayView) {
        mIPayView = iPayView;
    }

    public void payCard(String payChannelId, String cardNo, String pin, String telCo, String orderId,
                        String amount, String currency) {

        this.amount = amount;
        this.currency = currency;
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(payCardOnNext);

        Map param = new HashMap();
        param.put(UrlBuilder.pin, pin);
        param.put(UrlBuilder.cardNo, cardNo);
        param.put(UrlBuilder.telco, telCo);
        param.put(UrlBuilder.orderid, orderId);
        param.put(UrlBuilder.paychannelid, payChannelId);
        HttpMethod.getInstance().payCard(httpSubscriber, param, "/pay/nhantien/chargecard");
    }

    private SubscriberOnNextListener payCardOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIPayView != null) {
                mIPayView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIPayView != null) {
                mIPayView.onPaySuccess();
                // The event carries 0 and an empty string plus the stored amount and currency, for
                // example amount "100" from the last payCard call. It is posted only while a view
                // is held.
                PayResult payResult = new PayResult(0, "", amount, currency);
                RxBus.getInstance().post(payResult);
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException ex) {
            if (mIPayView != null) {
                mIPayView.onPayFailed(ex.getMessage());
            }
        }

        // Other errors use their own message too, so both kinds reach the same onPayFailed.
        @Override
        public void onOtherError(Throwable e) {
            if (mIPayView != null) {
                mIPayView.onPayFailed(e.getMessage());
            }
        }
    };
}
