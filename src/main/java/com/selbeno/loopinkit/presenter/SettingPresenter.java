/*
 * Fetches the signed-in user's profile from the account userinfo endpoint and mirrors it into the
 * local user store. getUserInfo must run first: it records the Context, drops any earlier
 * subscriber and sends the stored sid. The shared userInfoOnNext listener routes the outcome back
 * to this presenter. On a zero status with data, dealSuccess inserts or updates the stored DBUser,
 * reports a login event to AppsFlyer and tells the view. API errors go to the view and to RxBus,
 * and status 30007 also clears the stored login flag.
 */
package com.selbeno.loopinkit.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.bean.LoopinUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.ServiceFactory;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.network.service.IUserService;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.view.interfaces.ISettingDialogView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

public class SettingPresenter extends MvpBasePresenter<ISettingDialogView>
{
    /**
     * View passed to the constructor; every callback checks it for null and uses it instead of the
     * view attached through MvpBasePresenter.
     */
    ISettingDialogView mISettingDialogView;
    /**
     * Subscriber of the latest request, kept so the next getUserInfo can unsubscribe it before
     * starting another.
     */
    HttpSubscriber httpSubscriber = null;

    protected IUserService userService;

    /**
     * Set only by getUserInfo; appsflyerLogin reads it, so success handling relies on that call
     * having stored a Context.
     */
    private Context mContext;

    public SettingPresenter(ISettingDialogView iSettingDialogView)
    {
        this.mISettingDialogView = iSettingDialogView;
        userService = ServiceFactory.instanceUserService();
    }


    /**
     * Sends an af_login event carrying the user id and an in-app login content type, using the
     * Context saved by getUserInfo.
     */
    private void appsflyerLogin(String userId)
    {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_id", userId);   //用户id
        eventValue.put("af_content_type", "in_app_login");   //登录类型
        AppsFlyerLib.getInstance().trackEvent(mContext, "af_login", eventValue);       //af_login
    }

    /**
     * Single listener shared by every request that getUserInfo starts; each callback does nothing
     * while the view field is null.
     */
    private SubscriberOnNextListener userInfoOnNext = new SubscriberOnNextListener<HttpResult>()
    {
        @Override
        public void onApiError(ApiException e)
        {
            if (mISettingDialogView != null)
            {
                mISettingDialogView.onRequestError(e);
                // For status 30007 the stored record is kept but marked as not logged in; with no
                // stored user nothing changes.
                if (e.getStatus() == 30007)
                {
                    if (UserDao.getInstance().getUser() != null)
                    {
                        //设置用户为未登陆状态
                        DBUser dbUser = UserDao.getInstance().getUser();
                        dbUser.setIsLogin(false);
                        UserDao.getInstance().updateUser(dbUser);
                    }
                }
                // Posted on RxBus only after the view has been told, and only when a view is
                // present.
                RxBus.getInstance().postApiException(e);
            }
        }

        @Override
        public void onOtherError(Throwable other)
        {
            if (mISettingDialogView != null)
                mISettingDialogView.onRequestError(other);
        }

        @Override
        public void onStart()
        {
            if (mISettingDialogView != null)
                mISettingDialogView.onRequestStart();
        }

        @Override
        public void onCompleted()
        {

        }

        @Override
        public void onNext(HttpResult httpResult)
        {
            if (mISettingDialogView != null)
            {
                dealSuccess(httpResult);
            }
        }
    };

    /**
     * Acts only on status 0 with non-null data; any other status, or null data, is dropped without
     * telling the view of success or failure. The data is cast to LoopinUser.MUser, so another
     * payload type would throw ClassCastException.
     */
    final void dealSuccess(HttpResult httpResult)
    {

        if (httpResult.getStatus() == 0)
        {
            if (httpResult.getData() == null)
            {

            }
            else
            {
                LoopinUser.MUser user = (LoopinUser.MUser) httpResult.getData();
                long timestamp = httpResult.getTime();
                // Local clock minus the result's time. With 1,000,500 now and 1,000,000 stamped,
                // timeDiff is 500.
                long timeDiff = System.currentTimeMillis() - timestamp;
                String userName = "";

                // The username is stored as the user name, or the email when the username is
                // empty.
                if (!TextUtils.isEmpty(user.getUsername()))
                {
                    userName = user.getUsername();
                }
                else
                {
                    userName = user.getEmail();
                }

                // The sid already stored is carried into the inserted or updated record, because
                // the response does not replace it; with no stored user it is empty, as sent.
                String sid = UserDao.getInstance().getUser() == null ? "" : UserDao.getInstance().getUser().getSid();
                // Uids are compared as strings: a stored "42" against a response uid of 43 fails
                // the match and a new record is inserted.
                if (UserDao.getInstance().getUser() == null || !UserDao.getInstance().getUser().getUid().equals(user.getUid() + ""))
                {
                    DBUser dbuser = new DBUser(user.getUid() + "", sid, userName,
                            user.getNickname(), user.getAvatar(), user.getEmail(), user.getGender(), user.getBirthday(), user.getArea(), String.valueOf(user.getLevel()), timeDiff + "", true);
                    UserDao.getInstance().insertUser(dbuser);
                }
                else
                {
                    // The update path leaves the stored birthday and time difference as they
                    // were.
                    DBUser dbuser = UserDao.getInstance().getUser();
                    dbuser.setAvatar(user.getAvatar());
                    dbuser.setNickName(user.getNickname());
                    // Unlike the insert path, which falls back to the email, this sets the raw
                    // username even when it is empty.
                    dbuser.setUserName(user.getUsername());
                    dbuser.setAreaId(user.getArea());
                    dbuser.setGender(user.getGender());
                    dbuser.setEmail(user.getEmail());
                    dbuser.setLevel(String.valueOf(user.getLevel()));
                    dbuser.setSid(sid);
                    dbuser.setIsLogin(true);
                    UserDao.getInstance().updateUser(dbuser);
                }
                // Reached only after the store was written, so the event and the view callback
                // always follow a successful save.
                appsflyerLogin(user.getUid() + "");
                mISettingDialogView.getUserSuccess();
            }
        }
    }


    /**
     * The previous subscriber is unsubscribed before a new one is made; with a null view the
     * subscriber is still created but no request is sent.
     */
    public void getUserInfo(Context context)
    {
        this.mContext = context;
        if (httpSubscriber != null)
        {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(userInfoOnNext);
        if (mISettingDialogView != null)
        {
            // Stays empty when no user is stored, so the request then goes out with an empty sid.
            String sid = "";
            if (UserDao.getInstance().getUser() != null)
            {
                sid = UserDao.getInstance().getUser().getSid();
            }

            Map<String, String> params = new HashMap<>();
            params.put(UrlBuilder.sid, sid);
            String url = "/account/userinfo";
            HttpMethod.getInstance().getUserInfo(httpSubscriber, params, url);
        }
    }


    /**
     * Posts the stored sid on RxBus; without a stored user nothing is posted.
     */
    public void postSid()
    {
        if (UserDao.getInstance().getUser() != null)
        {
            RxBus.getInstance().post(UserDao.getInstance().getUser().getSid());
        }
    }
}
