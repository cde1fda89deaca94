/*
 * Retrofit declarations of two form-encoded POSTs. Each sends the given map as form fields and
 * emits the server's HttpResult: an MUser for /account/userinfo and a LoopinUser for
 * /account/login.
 */
package com.selbeno.loopinkit.network.retrofit;

import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.bean.LoopinUser;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface IRetrofitUserService {
    @FormUrlEncoded
    @POST("/account/userinfo")
    Observable<HttpResult<LoopinUser.MUser>> getUserInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/account/login")
    Observable<HttpResult<LoopinUser>> login(@FieldMap Map<String, String> params);
}
