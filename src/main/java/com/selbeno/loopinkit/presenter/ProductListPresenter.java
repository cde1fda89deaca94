/*
 * Requests the product list for the host app's package and hands the reply to the view through
 * ProductListListener. Each call first cancels the previous subscription, so only the latest reply
 * reaches the view.
 */
package com.selbeno.loopinkit.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.view.interfaces.IProductView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

public class ProductListPresenter extends MvpBasePresenter {
    IProductView mProductView;
    HttpSubscriber httpSubscriber = null;
    private SubscriberOnNextListener productListOnNext = new ProductListListener(this);

    public ProductListPresenter(IProductView productView) {
        mProductView = productView;
    }

    public void getProductList() {
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(productListOnNext);
        // With no view, the subscriber is still created but no request is sent.
        if (mProductView != null) {

            Map<String, String> mapUser = new HashMap<>();
            // Loopin.getContext() must already be available; the package name is the only
            // parameter sent.
            mapUser.put("package", Loopin.getContext().getPackageName());
            HttpMethod.getInstance().productList(httpSubscriber, mapUser, "/product/list");
        }
    }
}
