/*
 * Callbacks for loading a list of Commodities: start, error, or the loaded list; this interface
 * extends no MvpView.
 */
package com.selbeno.loopinkit.view.interfaces;

import com.selbeno.loopinkit.model.bean.Commodities;

import java.util.List;

public interface IProductView {
    void onSuccess(List<Commodities> list);

    void onRequestError(Throwable e);

    void onRequestStart();
}
