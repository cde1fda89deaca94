/*
 * Error handler for Loopin's PayResult bus subscription; it only logs the throwable, after which
 * that subscription delivers no more results.
 */
package com.selbeno.loopinkit;

import com.selbeno.loopinkit.utils.LLogger;

import rx.functions.Action1;

class PayErrorAction implements Action1<Throwable> {
    final Loopin loopin;

    PayErrorAction(Loopin loopin) {
        this.loopin = loopin;
    }

    public void call(Throwable throwable) {
        LLogger.e("rxBus pay error :" + throwable.toString());
    }
}
