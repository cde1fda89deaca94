/*
 * Issues the user account requests. Each method builds request parameters with UrlBuilder for its
 * endpoint path and HTTP method, then calls the Retrofit interface. The response goes through
 * HttpFunc, so a non-zero status becomes an error, and is subscribed with the work on an I/O
 * thread and delivery on the main thread.
 */
package com.selbeno.loopinkit.network.service.impl;

import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.network.retrofit.IRetrofitUserService;
import com.selbeno.loopinkit.network.service.BaseService;
import com.selbeno.loopinkit.network.service.IUserService;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class UserService extends BaseService implements IUserService {

    protected IRetrofitUserService iUserService;

    public UserService(){
        // The superclass constructor runs before this line, so retrofit is already built.
        iUserService = retrofit.create(IRetrofitUserService.class);
    }

    protected Map<String, String> generateHeaders(Map<String, String> payload){
        Map<String, String> headBaseParams = UrlBuilder.getInstance().getHeadBaseParams();
        // The sign is computed from the base params before it is put into them, so the sign does
        // not cover itself.
        headBaseParams.put("sign", UrlBuilder.getInstance().getSignStr(headBaseParams));
        return headBaseParams;
    }

    @Override
    public void getUserInfo(Subscriber<HttpResult> subscriber, Map<String, String> bizContent) {
        Map<String, String> params = UrlBuilder.getInstance().getParams(bizContent, "/account/userinfo", "post");

        Observable observable = iUserService.getUserInfo(params)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }

    @Override
    public void loginRequest (Subscriber<HttpResult> subscriber, Map<String, String> bizContent) {
        Map<String, String> params = UrlBuilder.getInstance().getParams(bizContent, "/account/login", "post");

        Observable observable = iUserService.login(params)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);

    }
}
