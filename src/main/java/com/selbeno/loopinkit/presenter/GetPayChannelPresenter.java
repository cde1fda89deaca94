/*
 * Starts the pay-channel lookup for a product and holds the order context that
 * GetPayChannelListener reads when the reply arrives. getPayChannel overwrites the context and
 * order fields before it sends the request, so the listener sees the values from the latest call.
 * Call setPayCallback first, because the listener reports results through mPayCallback.
 */
package com.selbeno.loopinkit.presenter;

import android.content.Context;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.interfaces.PayCallback;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

public class GetPayChannelPresenter extends MvpBasePresenter {
    HttpSubscriber httpSubscriber = null;
    Context mContext;
    PayCallback mPayCallback;
    /**
     * A single listener bound to this presenter serves every request, so it reads whatever fields
     * the most recent call stored.
     */
    private SubscriberOnNextListener getPayChannelsOnNext = new GetPayChannelListener(this);

    String mGameOrder = "";
    String mGameTime = "";
    String mProductId = "";

    public GetPayChannelPresenter() {

    }

    public void getPayChannel(Context context, String gameOrder, String productID, String gameTime) {

        mContext = context;
        mGameOrder = gameOrder;
        mGameTime = gameTime;
        mProductId = productID;

        // The earlier subscription is cancelled so that only the newest request reaches the
        // listener, whose order fields were just replaced.
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(getPayChannelsOnNext);
        Map<String, String> mapUser = new HashMap<>();
        mapUser.put(UrlBuilder.productID, productID);
        // Only the product id is sent; the order id and time stay local and are later passed to
        // PayActivity in the intent.
        HttpMethod.getInstance().getPayChannels(httpSubscriber, mapUser, "/order/paychannels");
    }

    public void setPayCallback(PayCallback payCallback) {
        mPayCallback = payCallback;
    }

}
