/*
 * Changes the password using parameters from the view. On success it marks the stored user as
 * logged out before telling the view. Each call replaces the earlier subscriber, and both error
 * kinds are passed to onRequestError as exceptions.
 */
package com.selbeno.loopinkit.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.view.interfaces.IChangePwdView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

public class ChangePwdPresenter extends MvpBasePresenter<IChangePwdView> {

    HttpSubscriber httpSubscriber = null;
    IChangePwdView mIChangePwdView;

    public ChangePwdPresenter (IChangePwdView changePwdView) {
        mIChangePwdView = changePwdView;
    }


    public void changePwd() {
        if (httpSubscriber != null) {
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber(changePwdOnNext);
        // If the view is null the request is skipped, but the new subscriber is still kept.
        if (mIChangePwdView != null) {
            HttpMethod.getInstance().userChangePwd(httpSubscriber, mIChangePwdView.getParams());
        }
    }

    private SubscriberOnNextListener changePwdOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIChangePwdView != null) {
                mIChangePwdView.onRequestStart();
            }
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIChangePwdView != null) {
                // The data must be a boolean. A false result leaves both the stored user and the
                // view untouched.
                if ((boolean) httpResult.getData()) {
                    //change pwd success
                    DBUser dbUser = UserDao.getInstance().getUser();
                    // A stored user must exist here. The flag is saved before onChangeSuccess, so
                    // the view already finds the user logged out when it reacts.
                    dbUser.setIsLogin(false);
                    UserDao.getInstance().updateUser(dbUser);
                    mIChangePwdView.onChangeSuccess();
                }
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException ex) {
            if (mIChangePwdView != null) {
                mIChangePwdView.onRequestError(ex);
            }
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIChangePwdView != null) {
                mIChangePwdView.onRequestError(e);
            }
        }
    };
}
