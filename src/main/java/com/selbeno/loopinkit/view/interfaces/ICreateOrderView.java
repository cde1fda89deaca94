/*
 * Callbacks for order creation: the view hears of the start, of a transport error, of a failure
 * with a message, or of success with the CreateOrder and its extInfo JSON.
 */
package com.selbeno.loopinkit.view.interfaces;

import com.hannesdorfmann.mosby.mvp.MvpView;
import com.selbeno.loopinkit.model.bean.CreateOrder;

public interface ICreateOrderView extends MvpView {
    void onRequestStart();

    void onRequestError(Throwable e);

    /**
     * @param extInfo the order's extInfo as JSON
     */
    void createOrderSuccess(CreateOrder order, String extInfo);

    void createOrderFailed(String msg);
}
