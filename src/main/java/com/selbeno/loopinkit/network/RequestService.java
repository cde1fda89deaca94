package com.selbeno.loopinkit.network;

import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.bean.BankResult;
import com.selbeno.loopinkit.model.bean.Commodities;
import com.selbeno.loopinkit.model.bean.CreateOrder;
import com.selbeno.loopinkit.model.bean.Email;
import com.selbeno.loopinkit.model.bean.FacebookUrl;
import com.selbeno.loopinkit.model.bean.LoopinUser;
import com.selbeno.loopinkit.model.bean.PayChannels;
import com.selbeno.loopinkit.model.bean.ResetPwd;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface RequestService {
    /**
     * Login method
     * @param params login params
     * @return HttpResult Object
     */
    @FormUrlEncoded
    @POST("/account/login")
    Observable<HttpResult<LoopinUser>> login(@FieldMap Map<String, String> params);
    /**
     * Quick login method
     * @param quickParams login params
     * @return HttpResult Object
     */
    @FormUrlEncoded
    @POST("/account/quicklogin")
    Observable<HttpResult<LoopinUser>> quickLogin(@FieldMap Map<String, String> quickParams);
    /**
     * Login with facebook using
     * @param params params
     * @return HttpResult Object
     */
    @FormUrlEncoded
    @POST("/account/fblogin")
    Observable<HttpResult<LoopinUser>> facebookLogin(@FieldMap Map<String, String> params);
    /**
     * Register method
     * @param params params
     * @return HttpResult Object
     */
    @FormUrlEncoded
    @POST("/account/register")
    Observable<HttpResult<LoopinUser>> register(@FieldMap Map<String, String> params);
    /**
     * Get the merchandise information
     * @param params params
     * @return HttpResult Object
     */
    @GET("/product/list")
    Observable<HttpResult<List<Commodities>>> productList(@QueryMap Map<String, String> params);
    /**
     * CreateOrder
     * @param params params
     * @return HttpResult Object
     */
    @FormUrlEncoded
    @POST("/order/createOrder")
    Observable<HttpResult<CreateOrder>> createOrder(@FieldMap Map<String, String> params);
    /**
     * CreateOrder
     * @param params params
     * @return HttpResult Object
     */
    @FormUrlEncoded
    @POST("/order/createGameOrder")
    Observable<HttpResult<CreateOrder>> createOrderV2(@FieldMap Map<String, String> params);
    /**
     * Account retrieval step One
     * @param params params
     * @return HttpResult Object
     */
    @FormUrlEncoded
    @POST("/account/resPwd_1")
    Observable<HttpResult<Email>> findPwdOne(@FieldMap Map<String, String> params);
    /**
     * Account retrieval step Two
     * @param params params
     * @return HttpResult Object
     */
    @FormUrlEncoded
    @POST("/account/resPwd_2")
    Observable<HttpResult<ResetPwd>> findPwdTwo(@FieldMap Map<String, String> params);
    /**
     * Account retrieval step Three
     * @param params params
     * @return HttpResult Object
     */
    @FormUrlEncoded
    @POST("/account/resPwd_3")
    Observable<HttpResult> findPwdThree(@FieldMap Map<String, String> params);
    /**
     * Get the web url
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("/fblogin")
    Observable<HttpResult<FacebookUrl>> getFacebookUrl(@FieldMap Map<String, String> params);
    /**
     * The method of paying card
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("/pay/nhantien/chargecard")
    Observable<HttpResult<HttpResult>> payCard(@FieldMap Map<String, String> params);
    /**
     * The method of Bank transfer
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("/pay/nhantien/bankpay")
    Observable<HttpResult<BankResult>> payBank(@FieldMap Map<String, String> params);
    /**
     * Quick account update
     * @param params params
     * @return HttpResult Object
     */
    @FormUrlEncoded
    @POST("/old_account/quickUpdate")
    Observable<HttpResult<Boolean>> quickUpdate(@FieldMap Map<String, String> params);


    /**
     * @param params params
     * @return HttpResult Object
     */
    @FormUrlEncoded
    @POST("/old_account/syncSession")
    Observable<HttpResult<LoopinUser>> oldUserUpdate(@FieldMap Map<String, String> params);

    /**
     * gp payment notice
     * @param params params
     * @return HttpResult Object
     */
    @FormUrlEncoded
    @POST("/notice/gp")
    Observable<HttpResult> gpNotice(@FieldMap Map<String, String> params);
    /**
     * Form-encoded statistics report, answered with a Boolean payload.
     */
    @FormUrlEncoded
    @POST("/system/private/stat")
    Observable<HttpResult<Boolean>> reportPrivate(@FieldMap Map<String, String> params);
    /**
     * Same form and Boolean payload as reportPrivate, sent to the open statistics path.
     */
    @FormUrlEncoded
    @POST("/system/open/stat")
    Observable<HttpResult<Boolean>> reportPublic(@FieldMap Map<String, String> params);
    /**
     * change password
     * @param params params
     * @return HttpResult Object
     */
    @FormUrlEncoded
    @POST("/account/changePassword")
    Observable<HttpResult> userChangePwd(@FieldMap Map<String, String> params);
    /**
     * bind account
     * @param params params
     * @return HttpResult Object
     */
    @FormUrlEncoded
    @POST("/account/bind")
    Observable<HttpResult> bindAccount(@FieldMap Map<String, String> params);
    /**
     * The payload is the nested LoopinUser.MUser, not a full LoopinUser.
     */
    @FormUrlEncoded
    @POST("/account/userinfo")
    Observable<HttpResult<LoopinUser.MUser>> getUserInfo(@FieldMap Map<String, String> params);
    /**
     * Form-encoded POST, although it only reads the list of payment channels.
     */
    @FormUrlEncoded
    @POST("/order/paychannels")
    Observable<HttpResult<PayChannels>> getPayChannels(@FieldMap Map<String, String> params);
}
