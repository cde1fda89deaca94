/*
 * Creates a payment order in one of two request shapes and hands the created order to the view.
 * createOrder posts the app order, product, creation time and channel to "/order/createOrder",
 * with extInfo always "1". createOrderV2 sends an order context instead, through HttpMethod's own
 * createOrderV2. Both methods share one subscriber field and one listener, so calling either
 * unsubscribes the previous subscriber, and both report results the same way.
 */
package com.selbeno.loopinkit.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.CreateOrder;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.view.interfaces.ICreateOrderView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

public class CreateOrderPresenter extends MvpBasePresenter<ICreateOrderView> {

    ICreateOrderView mICreateOrderView;
    HttpSubscriber httpSubscriber = null;
    private Context mContext;

    public CreateOrderPresenter (ICreateOrderView createOrderView) {
        mICreateOrderView = createOrderView;
    }

    public void createOrder(Context context, String appOrder, String productId,
                            String createTime, String payChannelId) {

        mContext = context;

        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(createOrderOnNext);

        // With no stored user, the uid is sent as an empty string rather than left out.
        String uid = "";
        if (UserDao.getInstance().getUser() != null) {
            uid = UserDao.getInstance().getUser().getUid();
        }
        Map param = new HashMap();
        param.put(UrlBuilder.appOrder, appOrder);
        param.put(UrlBuilder.productID, productId);
        param.put(UrlBuilder.createTime, createTime);
        param.put("pay_channel_id", payChannelId);
        param.put(UrlBuilder.uid, uid);
        param.put("extInfo", "1");
        HttpMethod.getInstance().createOrder(httpSubscriber, param, "/order/createOrder");
    }

    public void createOrderV2(Context context, String orderContext,
                              String productId,
                              String payChannelId) {
        mContext = context;

        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(createOrderOnNext);

        String uid = "";
        if (UserDao.getInstance().getUser() != null) {
            uid = UserDao.getInstance().getUser().getUid();
        }
        Map param = new HashMap();
        // "context" carries the caller's order context as a single string, in place of appOrder
        // and createTime.
        param.put("context", orderContext);
        param.put(UrlBuilder.productID, productId);
        param.put("pay_channel_id", payChannelId);
        param.put(UrlBuilder.uid, uid);

        // Unlike the first version, this call takes no path argument.
        HttpMethod.getInstance().createOrderV2(httpSubscriber, param);
    }

    private SubscriberOnNextListener createOrderOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mICreateOrderView != null) {
                mICreateOrderView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mICreateOrderView != null) {
                // The data must be a CreateOrder. Its extInfo is serialised with Gson so the view
                // gets both the object and a JSON string; a null extInfo becomes the text "null".
                CreateOrder createOrder = (CreateOrder) httpResult.getData();
                String extInfo = new Gson().toJson(createOrder.getExtInfo());
                LLogger.i("getExtInfo: " + extInfo);
                mICreateOrderView.createOrderSuccess(createOrder, extInfo);
            }
        }

        @Override
        public void onCompleted() {
        }

        // API errors give the view only the message, through createOrderFailed. Other errors pass
        // the whole Throwable to onRequestError.
        @Override
        public void onApiError(ApiException ex) {
            if (mICreateOrderView != null) {
                mICreateOrderView.createOrderFailed(ex.getMessage());
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mICreateOrderView != null) {
                mICreateOrderView.onRequestError(e);
            }
        }
    };
}
