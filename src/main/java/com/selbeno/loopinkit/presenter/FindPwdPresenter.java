/*
 * Runs a three-step password reset for one IFindPwdView. Step one sends the account typed in the
 * view, step two sends an email address with the code typed in the view, and step three sends a
 * reset token with the new password typed in the view. The caller supplies the account and token
 * for the later steps. Each step first cancels the request still held in the shared
 * httpSubscriber, so starting a step abandons an unfinished earlier one. All three successes reach
 * the same onSuccess with different objects: an Email, a ResetPwd or the raw HttpResult. Both
 * error kinds go to onRequestError.
 */
package com.selbeno.loopinkit.presenter;

import android.content.Context;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.Email;
import com.selbeno.loopinkit.model.bean.ResetPwd;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.view.interfaces.IFindPwdView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

public class FindPwdPresenter extends MvpBasePresenter<IFindPwdView> {
    /**
     * 异步操作
     */
    HttpSubscriber httpSubscriber = null;

    /**
     * Every callback and step null-checks this constructor argument, not a view attached through
     * MvpBasePresenter.
     */
    IFindPwdView mFindPwdView;

    public FindPwdPresenter(IFindPwdView mFindPwdView) {
        this.mFindPwdView = mFindPwdView;
    }

    public void findPwdOne(Context context) {
        /**
         * 注意：因为第二次网络请求会在第一次请求没有结束的情况下执行， 如果上一次网络请求没有结束的情况下，
         * 取消第一次订阅，开启第二次订阅
         */
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        // The subscriber is replaced before the view check, so with a null view the old request is
        // cancelled and nothing new is sent.
        httpSubscriber = new HttpSubscriber(findOneOnNext);
        if (mFindPwdView != null) {
            // The view's single edit field is read here as the account and sent under the username
            // key.
            String account = mFindPwdView.getEditStr();
            Map<String, String> map = new HashMap<>();
            map.put(UrlBuilder.username, account);
            HttpMethod.getInstance().findPwdOneRequest(httpSubscriber, map, "/account/resPwd_1");
        }
    }

    /**
     * The account argument is sent under the email key, alongside the verification code.
     */
    public void findPwdTwo(Context context, String account) {
        /**
         * 注意：因为第二次网络请求会在第一次请求没有结束的情况下执行， 如果上一次网络请求没有结束的情况下，
         * 取消第一次订阅，开启第二次订阅
         */
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(findTwoOnNext);
        if (mFindPwdView != null) {
            // The same edit field is read again, now as the verification code.
            String verifyCode = mFindPwdView.getEditStr();
            Map<String, String> map = new HashMap<>();
            map.put(UrlBuilder.email, account);
            map.put(UrlBuilder.verifyCode, verifyCode);
            HttpMethod.getInstance().findPwdTwoRequest(httpSubscriber, map, "/account/resPwd_2");
        }
    }

    public void findPwdThree(Context context, String resetToken) {
        /**
         * 注意：因为第二次网络请求会在第一次请求没有结束的情况下执行， 如果上一次网络请求没有结束的情况下，
         * 取消第一次订阅，开启第二次订阅
         */
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(findThreeOnNext);
        if (mFindPwdView != null) {
            // The edit field is read a third time, now as the new password, sent with the reset
            // token.
            String setPwd = mFindPwdView.getEditStr();
            Map<String, String> map = new HashMap<>();
            map.put(UrlBuilder.resetToken, resetToken);
            map.put(UrlBuilder.password, setPwd);
            HttpMethod.getInstance().findPwdThreeRequest(httpSubscriber, map, "/account/resPwd_3");
        }
    }

    /**
     * Step one succeeds only when the status is 0 and data is present; the data is cast to Email.
     * Any other response reaches the view as neither success nor error.
     */
    private SubscriberOnNextListener findOneOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onNext(HttpResult value) {
            if (mFindPwdView != null) {
                if (value.getStatus() == 0 && value.getData() != null) {
                    Email email = (Email) value.getData();
                    mFindPwdView.onSuccess(email);
                }
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onOtherError(Throwable e) {
            // Non-API failures and API errors are both reported through onRequestError with the
            // throwable as it came.
            if(mFindPwdView != null){
                mFindPwdView.onRequestError(e);
            }
        }

        @Override
        public void onApiError(ApiException e) {
            if(mFindPwdView != null){
                mFindPwdView.onRequestError(e);
            }
        }

        @Override
        public void onStart() {
            if(mFindPwdView != null){
                mFindPwdView.onRequestStart();
            }
        }
    };
    /**
     * Same rule as step one, but the data is cast to ResetPwd.
     */
    private SubscriberOnNextListener findTwoOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onNext(HttpResult value) {
            if (mFindPwdView != null) {
                if (value.getStatus() == 0 && value.getData() != null) {
                    ResetPwd resetPwd = (ResetPwd) value.getData();
                    mFindPwdView.onSuccess(resetPwd);
                }
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onOtherError(Throwable e) {
            if(mFindPwdView != null){
                mFindPwdView.onRequestError(e);
            }
        }

        @Override
        public void onApiError(ApiException e) {
            if(mFindPwdView != null){
                mFindPwdView.onRequestError(e);
            }
        }

        @Override
        public void onStart() {
            if(mFindPwdView != null){
                mFindPwdView.onRequestStart();
            }
        }
    };
    /**
     * Step three checks only the status, not the data, and hands the whole HttpResult to
     * onSuccess.
     */
    private SubscriberOnNextListener findThreeOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onNext(HttpResult value) {
            if (mFindPwdView != null) {
                if (value.getStatus() == 0) {
                    mFindPwdView.onSuccess(value);
                }
            }
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onOtherError(Throwable e) {
            if(mFindPwdView != null){
                mFindPwdView.onRequestError(e);
            }
        }

        @Override
        public void onApiError(ApiException e) {
            if(mFindPwdView != null){
                mFindPwdView.onRequestError(e);
            }
        }

        @Override
        public void onStart() {
            if(mFindPwdView != null){
                mFindPwdView.onRequestStart();
            }
        }
    };
}
