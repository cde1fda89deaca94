/*
 * Central entry point for the SDK's network calls, built on Retrofit, OkHttp, Gson and RxJava.
 * Each request method takes the same path. retrofitBuild creates a new client and RequestService,
 * and getParams merges the base parameters from UrlBuilder into the caller's map. The matching
 * RequestService call is then mapped through HttpFunc, and toSubscribe runs it on the io scheduler
 * and delivers results on the Android main thread. Callers use the getInstance singleton and get
 * an HttpResult or an ApiException in their Subscriber.
 */
package com.selbeno.loopinkit.network;

import com.selbeno.loopinkit.model.HttpResult;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * used for the network request center.
 * <p/>
 */

public class HttpMethod {
    //超时时间
    public static final int DEFAULT_TIMEOUT = 5;
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static HttpMethod defaultHttpMethod ;
    //Request Type: GET
    public static String mGet = "get";
    //Request Type: POST
    public static String mPost = "post";
    //Retrofit Entity
    public Retrofit retrofit;
    //RequestService Entity
    public RequestService requestService;
    //Singleton
    public static HttpMethod getInstance() {
        // The volatile field is read once into a local, so once the instance exists a call costs a
        // single volatile read.
        HttpMethod httpMethod = defaultHttpMethod;
        if(httpMethod == null) {
            synchronized (HttpMethod.class) {
                httpMethod = defaultHttpMethod;
                // Checked again under the lock because another thread may have created the
                // instance between the first check and entering the block.
                if (defaultHttpMethod == null) {
                    httpMethod = new HttpMethod();
                    defaultHttpMethod = httpMethod;
                }
            }
        }
        return httpMethod;
    }

    /**
     * Build the Retrofit client and the request service
     */
    private void retrofitBuild(){
        OkHttpClient.Builder builder  = new OkHttpClient.Builder();
        // Only the connect timeout is set, to DEFAULT_TIMEOUT (5 seconds); read and write timeouts
        // keep OkHttp's defaults.
        builder.connectTimeout(DEFAULT_TIMEOUT,TimeUnit.SECONDS);
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(UrlBuilder.baseUrl("https://api.gamesdk.example"))
                .build();
        // Only retrofitBuild assigns requestService, and each request method calls it first, so
        // every request replaces both retrofit and requestService.
        requestService = retrofit.create(RequestService.class);
    }
    /**
     * Enter the basic parameters
     * @param params Request Parameter
     * @param url Request path
     * @param requestType  Request type, POST or GET
     * @return the parameters with the basic parameters added
     */
    public Map<String, String> getParams(Map<String, String> params,String url,String requestType){
        // With a null map, the base parameter map from UrlBuilder becomes the whole parameter set.
        if (params == null){
            params = UrlBuilder.getInstance().getBaseParams(params,url,requestType);
        }else{
            // Base parameters are copied into the caller's own map and overwrite entries with the
            // same keys, so the map passed in is changed and returned.
            params.putAll(UrlBuilder.getInstance().getBaseParams(params,url,requestType));
        }
        return params;
    }

    /**
     * Subscribe on the io thread and observe on the main thread
     * @param observable Observable obj
     * @param subscriber Subscriber obj
     * @param <T> Call Type
     */
    public <T> void toSubscribe(Observable<T> observable, Subscriber<T> subscriber){
        // Subscribing and unsubscribing both happen on io threads, so the HTTP call stays off the
        // main thread, while onNext, onError and onCompleted arrive on the main thread.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    //Request method
    public void loginRequest(Subscriber<HttpResult> subscriber, Map<String, String> params,String url) {
        retrofitBuild();
        // url is used only by getParams; the endpoint itself comes from the @POST path on
        // RequestService.login, so the two differ if the caller passes another path.
        Map<String, String> map = getParams(params,url,mPost);
        // A raw Observable because HttpFunc maps to Object; the subscriber still gets the
        // HttpResult that HttpFunc passes through, and a non-zero status arrives as onError with
        // ApiException.
        Observable observable = requestService.login(map)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }
    public void quickLoginRequest(Subscriber<HttpResult> subscriber, Map<String, String> params) {
        retrofitBuild();
        // Fixed path given to getParams; it is the same path RequestService.quickLogin posts to,
        // while the methods that take a url rely on the caller to supply it.
        Map<String, String> map = getParams(params,"/account/quicklogin",mPost);
        Observable observable = requestService.quickLogin(map)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }
    public void facebookLoginRequest(Subscriber<HttpResult> subscriber, Map<String, String> params,String url) {
        retrofitBuild();
        Map<String, String> map = getParams(params,url,mPost);
        Observable observable = requestService.facebookLogin(map)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }

    public void registerRequest(Subscriber<HttpResult> subscriber, Map<String, String> params,String url) {
        retrofitBuild();
        Map<String, String> map = getParams(params,url,mPost);
        Observable observable = requestService.register(map)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }

    public void productList(Subscriber<HttpResult> subscriber, Map<String, String> params,String url) {
        retrofitBuild();
        // mGet instead of mPost because productList is sent as a GET with the parameters in the
        // query string.
        Map<String, String> map = getParams(params,url,mGet);
        Observable observable = requestService.productList(map)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }

    public void createOrder(Subscriber<HttpResult> subscriber, Map<String, String> params,String url) {
        retrofitBuild();
        Map<String, String> map = getParams(params,url,mPost);
        Observable observable = requestService.createOrder(map)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }
    public void createOrderV2(Subscriber<HttpResult> subscriber, Map<String, String> params) {
        retrofitBuild();
        // createOrderV2 goes to /order/createGameOrder, while createOrder posts to
        // /order/createOrder and takes the caller's url for the base parameters.
        Map<String, String> map = getParams(params,"/order/createGameOrder",mPost);
        Observable observable = requestService.createOrderV2(map)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }
    public void getFacebookRequest(Subscriber<HttpResult> subscriber, Map<String, String> params,String url) {
        retrofitBuild();
        Map<String, String> map = getParams(params,url,mPost);
        Observable observable = requestService.getFacebookUrl(map)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }

    /**
     * The three findPwd methods are separate calls; the order of steps one to three is kept by the
     * caller, not here.
     */
    public void findPwdOneRequest(Subscriber<HttpResult> subscriber, Map<String, String> params,String url) {
        retrofitBuild();
        Map<String, String> map = getParams(params,url,mPost);
        Observable observable = requestService.findPwdOne(map)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }

    public void findPwdTwoRequest(Subscriber<HttpResult> subscriber, Map<String, String> params,String url) {
        retrofitBuild();
        Map<String, String> map = getParams(params,url,mPost);
        Observable observable = requestService.findPwdTwo(map)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }

    public void findPwdThreeRequest(Subscriber<HttpResult> subscriber, Map<String, String> params,String url) {
        retrofitBuild();
        Map<String, String> map = getParams(params,url,mPost);
        Observable observable = requestService.findPwdThree(map)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }

    public void payCard(Subscriber<HttpResult> subscriber, Map<String, String> params,String url) {
        retrofitBuild();
        Map<String, String> map = getParams(params,url,mPost);
        Observable observable = requestService.payCard(map)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }

    public void payBank(Subscriber<HttpResult> subscriber, Map<String, String> params,String url) {
        retrofitBuild();
        Map<String, String> map = getParams(params,url,mPost);
        Observable observable = requestService.payBank(map)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }

    public void quickUpdate(Subscriber<HttpResult> subscriber, Map<String, String> params){
        retrofitBuild();
        // Like quickLogin, quickUpdate and oldUserUpdate fix their paths here and take no url
        // argument.
        Map<String, String> map = getParams(params,"/old_account/quickUpdate",mPost);
        Observable observable = requestService.quickUpdate(map)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }

    public void oldUserUpdate(Subscriber<HttpResult> subscriber, Map<String, String> params){
        retrofitBuild();
        Map<String, String> map = getParams(params,"/old_account/syncSession",mPost);
        Observable observable = requestService.oldUserUpdate(map)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }

    public void gpNotice(Subscriber<HttpResult> subscriber, Map<String, String> params,String url){
        retrofitBuild();
        Map<String, String> map = getParams(params,url,mPost);
        Observable observable = requestService.gpNotice(map)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }
    public void reportPrivate(Subscriber<HttpResult> subscriber, Map<String, String> params,String url) {
        // reportPrivate and reportPublic differ only in the endpoint they call,
        // /system/private/stat or /system/open/stat.
        retrofitBuild();
        Map<String, String> map = getParams(params,url,mPost);
        Observable observable = requestService.reportPrivate(map)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }
    public void reportPublic(Subscriber<HttpResult> subscriber, Map<String, String> params,String url) {
        retrofitBuild();
        Map<String, String> map = getParams(params,url,mPost);
        Observable observable = requestService.reportPublic(map)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }
    public void userChangePwd(Subscriber<HttpResult> subscriber, Map<String, String> params){
        retrofitBuild();
        // Goes through the singleton instead of this instance; when this is the singleton, the two
        // are the same.
        Map<String, String> map = getInstance().getParams(params,"/account/changePassword",mPost);
        Observable observable = requestService.userChangePwd(map)
                .map(new HttpFunc());
        getInstance().toSubscribe(observable, subscriber);
    }
    public void bindAccount(Subscriber<HttpResult> subscriber, Map<String, String> params){
        retrofitBuild();
        Map<String, String> map = getInstance().getParams(params,"/account/bind",mPost);
        Observable observable = requestService.bindAccount(map)
                .map(new HttpFunc());
        getInstance().toSubscribe(observable, subscriber);
    }
    public void getUserInfo(Subscriber<HttpResult> subscriber, Map<String, String> params,String url){
        retrofitBuild();
        Map<String, String> map = getParams(params,url,mPost);
        Observable observable = requestService.getUserInfo(map)
                .map(new HttpFunc());
        toSubscribe(observable, subscriber);
    }
    public void getPayChannels(Subscriber<HttpResult> subscriber, Map<String, String> params,String url){
        retrofitBuild();
        Map<String, String> map = getParams(params,url,mPost);
        Observable observable = requestService.getPayChannels(map)
                .map(new HttpFunc());
        // As with every request method here, network errors and errors from HttpFunc reach only
        // the subscriber's onError, and nothing is returned to the caller.
        toSubscribe(observable, subscriber);
    }

}
