/*
 * Error handler for the untyped RxBus login subscription made in Loopin.init; it only logs the
 * throwable, after which RxJava ends that subscription.
 */
package com.selbeno.loopinkit;

import com.selbeno.loopinkit.utils.LLogger;

import rx.functions.Action1;

class LoginErrorAction implements Action1<Throwable> {
    final Loopin loopin;

    LoginErrorAction(Loopin loopin) {
        this.loopin = loopin;
    }

    public void call(Throwable throwable) {
        LLogger.e("rxBus login error :" + throwable.toString());
    }
}
