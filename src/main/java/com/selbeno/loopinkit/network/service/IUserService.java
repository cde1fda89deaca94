/*
 * Callback-style user calls. Each passes bizContent as the call's own parameters, and the reply
 * reaches the given Subscriber as a raw HttpResult.
 */
package com.selbeno.loopinkit.network.service;

import com.selbeno.loopinkit.model.HttpResult;

import java.util.Map;

import rx.Subscriber;

public interface IUserService {
    void getUserInfo(Subscriber<HttpResult> subscriber, Map<String, String> bizContent);

    void loginRequest(Subscriber<HttpResult> subscriber, Map<String, String> bizContent);
}
