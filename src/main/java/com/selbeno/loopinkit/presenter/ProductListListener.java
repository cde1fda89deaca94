/*
 * Forwards ProductListPresenter's request lifecycle to its IProductView when a view is set. Start
 * and both kinds of error are passed through, and a successful reply is delivered as a raw List.
 * Replies with a non-zero status or null data are dropped, so the view gets neither onSuccess nor
 * onRequestError for them.
 */
package com.selbeno.loopinkit.presenter;

import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.List;

class ProductListListener implements SubscriberOnNextListener<HttpResult> {

    final ProductListPresenter presenter;

    ProductListListener(ProductListPresenter presenter) {
        this.presenter = presenter;
    }
    @Override
    public void onStart() {
        if (presenter.mProductView != null){
            presenter.mProductView.onRequestStart();
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onApiError(ApiException e) {
        if (presenter.mProductView != null){
            presenter.mProductView.onRequestError(e);
        }
    }

    @Override
    public void onOtherError(Throwable e) {
        if (presenter.mProductView != null){
            presenter.mProductView.onRequestError(e);
        }
    }

    @Override
    public void onNext(HttpResult result) {
        if (presenter.mProductView != null && result.getStatus() == 0){
            if (result.getData() != null){
                // This unchecked cast assumes the data is a List; any other type throws
                // ClassCastException.
                List productItems = (List) result.getData();
                presenter.mProductView.onSuccess(productItems);
            }
        }
    }
}
