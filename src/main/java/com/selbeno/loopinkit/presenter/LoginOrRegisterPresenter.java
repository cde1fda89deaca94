/*
 * Sends quick-login, register, Facebook-login and password-login requests and stores the returned
 * user locally. Each request method saves the context, cancels any pending subscription and
 * creates a new HttpSubscriber wired to the one shared LoginOrRegisterListener, so only the newest
 * request reaches the view. Requests are sent only when a view is attached; the no-argument
 * constructor leaves the view null, so its calls send nothing. On success the listener calls
 * dealSuccess, which inserts or updates the single stored DBUser and then notifies the view.
 */
package com.selbeno.loopinkit.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.bean.LoopinUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.ServiceFactory;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.network.service.IUserService;
import com.selbeno.loopinkit.utils.SecurePreferences;
import com.selbeno.loopinkit.view.interfaces.ILoginOrRegView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class LoginOrRegisterPresenter extends MvpBasePresenter<ILoginOrRegView> {
  /**
   * LoginOrRegisterListener reads this field directly to decide whether to forward callbacks.
   */
  ILoginOrRegView mLoginOrRegisterView;
  private Context mContext;
  HttpSubscriber httpSubscriber = null;
  /**
   * Only the view constructor sets this; the request methods use HttpMethod instead.
   */
  IUserService mIUserService;
  private SubscriberOnNextListener subscriberOnNext = new LoginOrRegisterListener(this);

  public LoginOrRegisterPresenter() {
  }

  public LoginOrRegisterPresenter(ILoginOrRegView loginOrRegisterView) {
    mLoginOrRegisterView = loginOrRegisterView;
    mIUserService = ServiceFactory.instanceUserService();
  }

  public void quickLogin(Context context) {
    this.mContext = context;
    // Unsubscribing before the replacement stops a late reply to an earlier request from reaching
    // the shared listener.
    if (httpSubscriber != null) {
      httpSubscriber.unSubscribe();
    }
    httpSubscriber = new HttpSubscriber(subscriberOnNext);
    if (mLoginOrRegisterView != null) {

      // Quick login sends an empty parameter map.
      HashMap<String, String> mapUser = new HashMap<>();
      HttpMethod.getInstance().quickLoginRequest(httpSubscriber, mapUser);
    }
  }

  public void register(Context context) {
    this.mContext = context;
    if (httpSubscriber != null) {
      httpSubscriber.unSubscribe();
    }
    httpSubscriber = new HttpSubscriber(subscriberOnNext);
    if (mLoginOrRegisterView != null) {
      final String userAccount = mLoginOrRegisterView.getUserAccount();
      final String userPwd = mLoginOrRegisterView.getUserPwd();

      // The account and password are sent exactly as the view returns them.
      Map<String, String> mapUser = new HashMap<>();
      mapUser.put(UrlBuilder.username, userAccount);
      mapUser.put(UrlBuilder.password, userPwd);

      HttpMethod.getInstance().registerRequest(httpSubscriber, mapUser, "/account/register");
    }
  }

  public void facebookLogin(Context context, String accessToken) {
    this.mContext = context;
    if (httpSubscriber != null) {
      httpSubscriber.unSubscribe();
    }
    httpSubscriber = new HttpSubscriber(subscriberOnNext);
    if (mLoginOrRegisterView != null) {
      Map<String, String> mapUser = new HashMap<>();
      mapUser.put(UrlBuilder.accessToken, accessToken);

      HttpMethod.getInstance().facebookLoginRequest(httpSubscriber, mapUser, "/account/fblogin");
    }
  }

  public void login(Context context) {
    this.mContext = context;
    if (httpSubscriber != null) {
      httpSubscriber.unSubscribe();
    }
    httpSubscriber = new HttpSubscriber(subscriberOnNext);
    if (mLoginOrRegisterView != null) {
      final String userAccount = mLoginOrRegisterView.getUserAccount();
      final String userPwd = mLoginOrRegisterView.getUserPwd();


      String pwd_md5 = "";
      try {
        // The password is sent as the MD5 of its UTF-8 bytes; if hashing throws, the stack trace
        // is printed and the empty string is sent as the password.
        pwd_md5 = UrlBuilder.generateHashMD5(userPwd.getBytes("UTF-8"));
      } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }

      Map<String, String> mapUser = new HashMap<>();
      mapUser.put(UrlBuilder.username, userAccount);
      mapUser.put(UrlBuilder.password, pwd_md5);

      HttpMethod.getInstance().loginRequest(httpSubscriber, mapUser, "/account/login");
    }

  }


  /**
   * Only status 0 with non-null data is handled; any other result leaves storage and the view
   * untouched. mContext must already be set by one of the request methods.
   */
  final void dealSuccess(HttpResult result) {
    if (result.getStatus() == 0 && result.getData() != null) {
      // For two specific host package names, this clears the legacy user id in SecurePreferences.
      // QuickUpdatePresenter.oldUserUpdate reads the same key, so it will find nothing to migrate
      // afterwards.
      if (((mContext.getPackageName()).equals("com.selbeno.threeswordsmen")) || ((mContext.getPackageName()).equals("com.selbeno.dosat2"))) {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;
        sharedPreferences = new SecurePreferences(mContext);
        editor = sharedPreferences.edit();
        if (!TextUtils.isEmpty(sharedPreferences.getString("com.selbeno.gamesdk.pref.userid", ""))) {
          editor.putString("com.selbeno.gamesdk.pref.userid", "");
          editor.commit();
        }
      }
      LoopinUser oResult = (LoopinUser) result.getData();

      long serverTime = result.getTime();
      long localTime = System.currentTimeMillis();
      // The stored offset is local time minus server time, for example local 1000500 and server
      // 1000000 give "500".
      String timeDiff = String.valueOf(localTime - serverTime);
      String u_name = "";
      // TextUtils.isEmpty covers both null and "", so in either case the email becomes the stored
      // name.
      if (TextUtils.isEmpty(oResult.getUser().getUsername())) {
        u_name = oResult.getUser().getEmail();
      } else {
        u_name = oResult.getUser().getUsername();
      }

      // The uids are compared as strings. A new row is inserted when nothing is stored or the
      // stored uid differs; otherwise the existing row is updated.
      if (UserDao.getInstance().getUser() == null || !UserDao.getInstance().getUser().getUid().equals("" + oResult.getUser().getUid())) {
        DBUser user = new DBUser(
                "" + oResult.getUser().getUid(),
                oResult.getSid(),
                u_name,
                oResult.getUser().getNickname(),
                oResult.getUser().getAvatar(),
                oResult.getUser().getEmail(),
                oResult.getUser().getGender(),
                oResult.getUser().getBirthday(),
                oResult.getUser().getArea(),
                String.valueOf(oResult.getUser().getLevel()),
                timeDiff,
                true
        );
        UserDao.getInstance().insertUser(user);
      } else {
        // The update path keeps the stored birthday and time offset, and it sets the username
        // without the email fallback.
        DBUser user = UserDao.getInstance().getUser();
        user.setAvatar(oResult.getUser().getAvatar());
        user.setNickName(oResult.getUser().getNickname());
        user.setUserName(oResult.getUser().getUsername());
        user.setAreaId(oResult.getUser().getArea());
        user.setGender(oResult.getUser().getGender());
        user.setEmail(oResult.getUser().getEmail());
        user.setLevel(String.valueOf(oResult.getUser().getLevel()));
        user.setSid(oResult.getSid());
        user.setIsLogin(true);
        UserDao.getInstance().updateUser(user);
      }
      // The view is notified only after the local write has finished.
      mLoginOrRegisterView.loginOrRegisterSuccess(oResult);
    }
  }
}
