/*
 * Runs Facebook sign-in for a login/register view and fetches a Facebook URL for a URL view,
 * choosing the behaviour by which view the constructor received. Both public calls share the one
 * httpSubscriber field: each cancels whatever request it still holds and starts a new one wrapping
 * one of two listener objects. A successful login is turned into a DBUser row saved through
 * UserDao and then reported to the view. Login errors go to the view and are also broadcast on
 * RxBus. Listener callbacks check their own view field, so on an instance built for the other view
 * they do nothing.
 */
package com.selbeno.loopinkit.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.bean.FacebookUrl;
import com.selbeno.loopinkit.model.bean.LoopinUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.SecurePreferences;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.interfaces.IFacebookUrlView;
import com.selbeno.loopinkit.view.interfaces.ILoginOrRegView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

public class FacebookPresenter extends MvpBasePresenter {
    /**
     * 异步操作
     */
    HttpSubscriber httpSubscriber = null;

    ILoginOrRegView mLoginOrRegisterView;
    IFacebookUrlView mIFacebookUrlView;
    /**
     * Set only by facebookLogin; dealSuccess and the URL listener's API-error toast both read it,
     * so facebookLogin must have run before they use it.
     */
    Context mContext;

    public FacebookPresenter() {
    }

    public FacebookPresenter(IFacebookUrlView mIFacebookUrlView) {
        this.mIFacebookUrlView = mIFacebookUrlView;
    }

    public FacebookPresenter(ILoginOrRegView mLoginOrRegisterView) {
        this.mLoginOrRegisterView = mLoginOrRegisterView;
    }

    /**
     * Receives the result of getFacebookUrl; on an instance built for login, mIFacebookUrlView is
     * null and successes and other errors are dropped.
     */
    private SubscriberOnNextListener getUrlOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onNext(HttpResult value) {
            if (mIFacebookUrlView != null) {
                // The result data is cast to FacebookUrl; the view is told before the URL is
                // logged.
                FacebookUrl facebookUrl = (FacebookUrl) value.getData();
                mIFacebookUrlView.getFacebookUrlSuccess(facebookUrl);
                LLogger.i("facebookUrl: " + facebookUrl.getUrl());
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIFacebookUrlView != null) {
                mIFacebookUrlView.onRequestError(e);
            }
        }

        @Override
        public void onApiError(ApiException e) {
            // API errors on this path become a toast rather than a view callback.
            ToastUtil.getInstance(mContext).showToast(e.getMessage());
        }

        @Override
        public void onStart() {
            if (mIFacebookUrlView != null) {
                mIFacebookUrlView.onRequestStart();
            }
        }
    };

    /**
     * Receives the result of facebookLogin; successes are handled by dealSuccess only when a login
     * view was given.
     */
    private SubscriberOnNextListener subscriberOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onNext(HttpResult value) {
            if (mLoginOrRegisterView != null) {
                dealSuccess(value);
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onOtherError(Throwable e) {
            if (mLoginOrRegisterView != null) {
                mLoginOrRegisterView.onRequestError(e);
                // The view hears the error first, then it is posted on RxBus for any other
                // subscribers.
                RxBus.getInstance().postThrowable(e);
            }
        }

        @Override
        public void onApiError(ApiException e) {
            if (mLoginOrRegisterView != null) {
                mLoginOrRegisterView.onRequestError(e);
                RxBus.getInstance().postApiException(e);
            }
        }

        @Override
        public void onStart() {
            if (mLoginOrRegisterView != null) {
                mLoginOrRegisterView.onRequestStart();
            }
        }
    };

    /**
     * Acts only when the status is 0 and data is present; any other response is silent, so the
     * view gets neither success nor error.
     */
    final void dealSuccess(HttpResult value) {
        if (value.getStatus() == 0 && value.getData() != null) {
            // For two particular host package names, a stored game-SDK user id in
            // SecurePreferences is blanked, and the commit happens only when that value is
            // non-empty.
            if (mContext.getPackageName().equals("com.selbeno.threeswordsmen") || mContext.getPackageName().equals("com.selbeno.dosat2")) {
                SharedPreferences preferences = new SecurePreferences(mContext);
                SharedPreferences.Editor editor = preferences.edit();
                if (!TextUtils.isEmpty(preferences.getString("com.selbeno.gamesdk.pref.userid",""))) {
                    editor.putString("com.selbeno.gamesdk.pref.userid", "");
                    editor.commit();
                }
            }

            LoopinUser user = (LoopinUser) value.getData();
            long serverTime = value.getTime();
            long localTime = System.currentTimeMillis();
            // Local clock minus server time, kept as a string; for example local 1000500 and
            // server 1000000 give "500".
            String timeDiff = String.valueOf(localTime - serverTime);
            // The stored name is the username, falling back to the email when the username is null
            // or empty.
            String uName = "";
            if (!TextUtils.isEmpty(user.getUser().getUsername())) {
                uName = user.getUser().getUsername();
            } else {
                uName = user.getUser().getEmail();
            }
            // The numeric uid and level become strings by concatenation with "".
            DBUser dbUser = new DBUser(user.getUser().getUid() + "", user.getSid(), uName, user.getUser().getNickname(), user.getUser().getAvatar(), user.getUser().getEmail(), user.getUser().getGender(), user.getUser().getBirthday(), user.getUser().getArea(), user.getUser().getLevel() + "", timeDiff,true);
            // The user is saved before the view is told, so the row exists by the time
            // loginOrRegisterSuccess runs.
            UserDao.getInstance().insertUser(dbUser);
            mLoginOrRegisterView.loginOrRegisterSuccess(user);
        }
    }

    /**
     * Records the context for later use by dealSuccess and the toast.
     */
    public void facebookLogin(Context context, String facebookAccessToken) {
        mContext = context;
        /**
         * 注意：因为第二次网络请求会在第一次请求没有结束的情况下执行， 如果上一次网络请求没有结束的情况下，
         * 取消第一次订阅，开启第二次订阅
         */
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        // A new subscriber is created even without a login view, but the request is only sent when
        // that view exists.
        httpSubscriber = new HttpSubscriber(subscriberOnNext);
        if (mLoginOrRegisterView != null) {
            Map<String, String> map = new HashMap<>();
            map.put(UrlBuilder.accessToken, facebookAccessToken);
            HttpMethod.getInstance().facebookLoginRequest(httpSubscriber, map, "/account/fblogin");
        }
    }

    /**
     * Shares httpSubscriber with facebookLogin, so calling one cancels an unfinished request of
     * the other; it sends an empty parameter map.
     */
    public void getFacebookUrl() {
        /**
         * 注意：因为第二次网络请求会在第一次请求没有结束的情况下执行， 如果上一次网络请求没有结束的情况下，
         * 取消第一次订阅，开启第二次订阅
         */
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(getUrlOnNext);
        Map<String, String> registerMap = new HashMap<>();
        HttpMethod.getInstance().getFacebookRequest(httpSubscriber, registerMap, "/fblogin");

    }
}
