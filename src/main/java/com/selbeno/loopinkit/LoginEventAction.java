/*
 * Maps each login bus event to Loopin's current loginListener. A String is the success value and
 * also posts NIM_LOGIN. An ApiException reports its status and message. The ApiException branch is
 * tried before the generic Throwable branch, which reports code 101. Events of other types, or any
 * event while no listener is set, are dropped.
 */
package com.selbeno.loopinkit;

import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.utils.RxBus;

import rx.functions.Action1;

class LoginEventAction implements Action1<Object> {
    final Loopin loopin;

    LoginEventAction(Loopin loopin) {
        this.loopin = loopin;
    }

    public void call(Object o) {
        if(loopin.loginListener != null) {
            if (o instanceof String) {
                loopin.loginListener.onLoginSuccess((String) o);
                RxBus.getInstance().post(RxBus.NIM_LOGIN);
            } else if (o instanceof ApiException) {
                loopin.loginListener.onLoginFail(((ApiException) o).getStatus(), ((ApiException) o).getMessage());
            } else if (o instanceof Throwable) {
                loopin.loginListener.onLoginFail(101, ((Throwable) o).getMessage());
            }
        }

    }
}
