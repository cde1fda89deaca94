/*
 * Sets up the shared HTTP stack for service classes. The constructor builds an OkHttp client and a
 * Retrofit instance that parses JSON with Gson and returns RxJava Observables; subclasses turn
 * that instance into their API interfaces. toSubscribe runs a call on an I/O thread and delivers
 * its results on the Android main thread. HttpFunc is a map step for responses: it records the gap
 * between device time and server time on the stored user, and turns a non-zero status into an
 * ApiException.
 */
package com.selbeno.loopinkit.network.service;

import android.util.Log;

import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.UrlBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BaseService {

    protected final static int DEFAULT_TIMEOUT = 5;

    protected Retrofit retrofit;
    protected OkHttpClient client;

    public BaseService (){
         // The client is built first because the Retrofit builder below takes it. Subclasses rely
         // on retrofit being set by the time their own constructor body runs.
         client = genericClient();
         retrofit = new Retrofit.Builder()
                 .addConverterFactory(GsonConverterFactory.create())
                 .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                 .baseUrl(UrlBuilder.baseUrl("https://api.service.example"))
                 .client(client)
                 .build();
    }

    protected OkHttpClient genericClient(){

        // The only interceptor forwards each request unchanged, so requests go out exactly as
        // Retrofit built them.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return chain.proceed(chain.request());
                    }
                });

        return httpClientBuilder.build();
    }

    /**
     * The request must already carry a sign header; the copy gets that same value set again.
     */
    protected Request getSign (Request request) {

        String sign = request.header("sign");



        Request newRequest = request.newBuilder()

                .header("sign", sign)
                .build();
        return newRequest;
    }

    protected Map<String, String> parseBody(Request request) {
        Map<String, String> params = new HashMap<>();

        String body = request.body().toString();
        String type = request.body().contentType().subtype();

        if (type.equals("x-www-form-urlencoded")) {

        }else if (type.equals("json")){

        }
        return params;
    }

    protected Map<String, String> parseQuery(Request request) {

        Map<String, String> params = new HashMap<>();

        // Each name appears once in the set, and queryParameter returns the first value for it, so
        // for "?a=1&a=2" the map holds a -> "1".
        Set<String> queryNames = request.url().queryParameterNames();

        for (String key: queryNames){
            params.put(key, request.url().queryParameter(key));
        }

        return params;
    }

    //2次订阅 内部订阅OKhttp  外部订阅ui线程 进行更新
    protected <T> void toSubscribe(Observable<T> o, Subscriber<T> s){
        //调用线程 | 取消线程 | 回调线程
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * Used as a map step after a Retrofit call, so an exception thrown here reaches the subscriber
     * as onError.
     */
    public class HttpFunc implements Func1<HttpResult, Object> {

        @Override
        public Object call(HttpResult httpResult) {

            Log.i("dev", "httpResult: " + httpResult.toString());

            if (UserDao.getInstance().getUser() != null) {
                // The value is device time minus the time in the result, so 1,000,500 - 1,000,000
                // stores "500". It is saved only when a user is stored.
                long timeDiff = System.currentTimeMillis() - httpResult.getTime();
                DBUser dbUser = UserDao.getInstance().getUser();
                dbUser.setTimeDiff(String.valueOf(timeDiff));
                UserDao.getInstance().updateUser(dbUser);
            }

            // Status 0 is the only value that passes. Any other status becomes an ApiException
            // that carries the whole result.
            if (httpResult.getStatus() != 0) {
                throw new ApiException(httpResult);
            }
            return httpResult;
        }
    }

}
