/*
 * Runs the login screen, offering account-and-password login, quick login and two Facebook routes,
 * all backed by Mosby MVP presenters. onCreateView inflates a layout found by name, and init binds
 * its views, fills in the last stored account and wires the Facebook LoginButton. login() copies
 * the trimmed inputs into fields, which getUserAccount and getUserPwd then return to
 * LoginOrRegisterPresenter. On any successful login the fragment logs AppsFlyer events, finishes
 * its activity and asks Loopin to show the settings dialog. Results from the Facebook login reach
 * its callback only because onActivityResult passes them to the shared CallbackManager.
 */
package com.selbeno.loopinkit.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.FacebookUrl;
import com.selbeno.loopinkit.model.bean.LoopinUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.presenter.FacebookPresenter;
import com.selbeno.loopinkit.presenter.LoginOrRegisterPresenter;
import com.selbeno.loopinkit.presenter.QuickUpdatePresenter;
import com.selbeno.loopinkit.utils.DeviceUtils;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.utils.Utils;
import com.selbeno.loopinkit.view.activity.ViewUrlActivity;
import com.selbeno.loopinkit.view.interfaces.IFacebookUrlView;
import com.selbeno.loopinkit.view.interfaces.ILoginOrRegView;
import com.selbeno.loopinkit.widget.SettingsDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆界面
 * Facebook登陆流程：先打开Facebook登录，登录成功后，再调用facebookPresenter.facebookLogin接口
 */
public class LoginFragment extends MvpFragment<ILoginOrRegView, LoginOrRegisterPresenter> implements View.OnClickListener, ILoginOrRegView<LoopinUser> {
    public Button btnLogin, btnRegister;
    public LinearLayout llQuickLogin;
    public EditText editAccount, editPwd;
    public TextView tvForget;
    public RelativeLayout rlLoginAcc; //账号登录布局
    public LinearLayout llFacebook;   //facebook登陆布局
    public LoginButton mFbBtnLogin;   //facebook登陆按钮
    /**
     * Resolved id of the container that hideToFragment uses when this screen switches to the
     * register or find-password fragments.
     */
    int ll_bg_id;
    /**
     * Created in init and used by onActivityResult, so a result must not arrive before
     * onCreateView has run.
     */
    CallbackManager callbackManager;
    FacebookPresenter facebookPresenter;
    Context mContext;
    public View mView;
    /**
     * These start as empty strings, so the getters return "" rather than null before the first
     * login attempt.
     */
    private String account = "", pwd = "";
    private ImageView ivClose;

    /**
     * Logs both a FB_Reg event and a completed-registration event with method FB_Reg, and runs
     * after every successful Facebook token login.
     */
    final void appsflyerFacebookRegister() {
        Map<String, Object> map = new HashMap<>();
        map.put("af_registration_method", "FB_Reg");
        AppsFlyerLib.getInstance().trackEvent(mContext,"FB_Reg",map);
        AppsFlyerLib.getInstance().trackEvent(mContext,"af_complete_registration",map);
    }

    final void appsflyerLogin(String uid) {
        Map<String, Object> map = new HashMap<>();
        map.put("af_content_id", uid);
        map.put("af_content_type", "in_app_login");
        AppsFlyerLib.getInstance().trackEvent(mContext, "af_login", map);
    }
    /**
     * Runs only when the server marks the login as the user's first; it sends the uid and the
     * device IMEI as event values.
     */
    private void appsflyerQuickRegister(String uid) {
        Map<String, Object> map = new HashMap<>();
        map.put("af_customer_user_id", uid);
        map.put("af_param_1", DeviceUtils.getInstance(mContext).getImei());
        map.put("af_registration_method", "Quick_Reg");
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Quick_Reg", map);
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "af_complete_registration", map);
    }

    private void init() {
        // Ids are looked up by name in mContext's package at runtime, not taken from a compiled R
        // class, so each name must exist in the layout.
        int loop_btn_login = mContext.getResources().getIdentifier("loopin_btn_login", "id", mContext.getPackageName());
        int loop_ll_to_quick = mContext.getResources().getIdentifier("loopin_ll_to_quick", "id", mContext.getPackageName());
        int loop_edt_login_acc = mContext.getResources().getIdentifier("edt_login_acc", "id", mContext.getPackageName());
        int loop_edt_login_pwd = mContext.getResources().getIdentifier("edt_login_pwd", "id", mContext.getPackageName());
        int loop_tv_forget = mContext.getResources().getIdentifier("tv_forget_pwd", "id", mContext.getPackageName());
        int loopin_ll_to_facebook = mContext.getResources().getIdentifier("loopin_ll_to_facebook", "id", mContext.getPackageName());
        int loopin_tv_to_facebook = mContext.getResources().getIdentifier("loopin_tv_to_facebook", "id", mContext.getPackageName());
        ll_bg_id = mContext.getResources().getIdentifier("ll_login_background", "id", mContext.getPackageName());
        btnLogin = (Button) mView.findViewById(loop_btn_login);
        btnRegister = (Button) mView.findViewById(ResourceUtils.getId(mContext, "btn_to_register"));
        llQuickLogin = (LinearLayout) mView.findViewById(loop_ll_to_quick);
        editAccount = (EditText) mView.findViewById(loop_edt_login_acc);
        editPwd = (EditText) mView.findViewById(loop_edt_login_pwd);
        tvForget = (TextView) mView.findViewById(loop_tv_forget);
        llFacebook = (LinearLayout) mView.findViewById(loopin_ll_to_facebook);
        mFbBtnLogin = (LoginButton) mView.findViewById(loopin_tv_to_facebook);
        rlLoginAcc = (RelativeLayout) mView.findViewById(ResourceUtils.getId(mContext, "rl_login_acc"));
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        llQuickLogin.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        llFacebook.setOnClickListener(this);
        ivClose = (ImageView) mView.findViewById(ResourceUtils.getId(mContext, "loopin_iv_close_activity"));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // Prefers the stored user name and falls back to the email when the name is empty; nothing
        // is filled in when no user is stored.
        if (UserDao.getInstance().getUser() != null) {
            if (!TextUtils.isEmpty(UserDao.getInstance().getUser().getUserName())) {
                editAccount.setText(UserDao.getInstance().getUser().getUserName());
            } else {
                editAccount.setText(UserDao.getInstance().getUser().getEmail());
            }
        }

        // A second presenter with its own view for the SDK-token login; it returns null
        // credentials because this path sends only the access token.
        facebookPresenter = new FacebookPresenter(new ILoginOrRegView<LoopinUser>() {
            @Override
            public String getUserAccount() {
                return null;
            }

            @Override
            public String getUserPwd() {
                return null;
            }

            @Override
            public void loginOrRegisterSuccess(LoopinUser loopin) {
                // Logs a login event and then a Facebook registration event for each success,
                // before closing the activity.
                Loopin.getInstance().hideProgressDialog();
                appsflyerLogin(loopin.getUser().getUid() + "");
                appsflyerFacebookRegister();
                getActivity().finish();
                Loopin.getInstance().showSettingDialog();
            }

            @Override
            public void onRequestStart() {
                Loopin.getInstance().showProgressDialog(mContext, false, "");
            }

            @Override
            public void onRequestError(Throwable throwable) {
                Loopin.getInstance().hideProgressDialog();
            }
        });

        // The SDK is initialised before the LoginButton is configured, using the application
        // context.
        FacebookSdk.sdkInitialize(getContext().getApplicationContext());
        mFbBtnLogin.setReadPermissions("email");
        // Makes the LoginButton start its login from this fragment, so the result comes back
        // through this fragment's onActivityResult.
        mFbBtnLogin.setFragment(this);

        // Callback registration
        callbackManager = CallbackManager.Factory.create();
        mFbBtnLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Hands the token string to the backend; the anonymous view above then receives
                // that request's start, success or error.
                facebookPresenter.facebookLogin(mContext, loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
    }

    /**
     * Checks the account first and then the password; each empty field shows its own toast and
     * stops before any request is sent.
     */
    private void login() {
        account = editAccount.getText().toString().trim();
        pwd = editPwd.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            int stringId = mContext.getResources().getIdentifier("invalid_account_empty", "string", mContext.getPackageName());
            ToastUtil.getInstance(mContext).showToast(stringId);
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            int stringId = mContext.getResources().getIdentifier("invalid_pwd_empty", "string", mContext.getPackageName());
            ToastUtil.getInstance(mContext).showToast(stringId);
            return;
        }

        getPresenter().login(mContext);
        // Disabled after the request starts, to block repeat taps; loginOrRegisterSuccess and
        // onRequestError turn it back on.
        btnLogin.setEnabled(false);
    }

    private void turnToFindPwd() {
        FindPwdOneFragment findPwdOneFragment = new FindPwdOneFragment();
        Utils.hideToFragment(LoginFragment.this, findPwdOneFragment, getActivity().getSupportFragmentManager(), "mFindPwdOneFragment", ll_bg_id);
    }

    private void turnToRegister() {
        RegisterFragment mRegisterFragment = new RegisterFragment();
        Utils.hideToFragment(LoginFragment.this, mRegisterFragment, getActivity().getSupportFragmentManager(), "mRegisterFragment", ll_bg_id);
    }

    @Override
    public
    @NonNull
    LoginOrRegisterPresenter createPresenter() {
        return new LoginOrRegisterPresenter(this);
    }

    @Override
    public String getUserAccount() {
        return account;
    }

    @Override
    public String getUserPwd() {
        return pwd;
    }

    @Override
    public void loginOrRegisterSuccess(LoopinUser loopin) {
        Loopin.getInstance().hideProgressDialog();
        // For a first login the quick-register events are sent before the login event, and the uid
        // is turned into a string by adding "".
        if (loopin.isFirst_login()) {
            appsflyerQuickRegister(loopin.getUser().getUid()+"");
        }
        appsflyerLogin(loopin.getUser().getUid()+"");
        btnLogin.setEnabled(true);
        getActivity().finish();
        Loopin.getInstance().showSettingDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the LoginButton callback registered in init would never receive
        // onSuccess.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Each branch resolves the id name again and compares it with the clicked view's id.
        int viewId = view.getId();

        if (viewId == ResourceUtils.getId(mContext, "loopin_btn_login")) {
            login();
        } else if (viewId == ResourceUtils.getId(mContext, "btn_to_register")) {
            turnToRegister();
        } else if (viewId == ResourceUtils.getId(mContext, "tv_forget_pwd")) {
            turnToFindPwd();
        } else if (viewId == ResourceUtils.getId(mContext, "loopin_ll_to_quick")) {
            // When Utils.isGetFile finds "guest.sdk" for this package, QuickUpdatePresenter runs
            // instead of the presenter's quickLogin.
            if (Utils.isGetFile(mContext.getPackageName(), "guest.sdk")) {
                QuickUpdatePresenter quickUpdatePresenter = new QuickUpdatePresenter(mContext);
                quickUpdatePresenter.quickUpdate();
            } else {
                getPresenter().quickLogin(mContext);
            }
        } else if (viewId == ResourceUtils.getId(mContext, "loopin_tv_to_facebook")) {
            // handled by the LoginButton's own callback
        } else if (viewId == ResourceUtils.getId(mContext, "loopin_ll_to_facebook")) {
            // The container tap takes a separate route: it asks for a URL and opens it in
            // ViewUrlActivity under the "resultUrl" extra, not through the LoginButton.
            FacebookPresenter fb = new FacebookPresenter(new IFacebookUrlView() {
                @Override
                public void getFacebookUrlSuccess(FacebookUrl facebookUrl) {
                    Loopin.getInstance().hideProgressDialog();
                    Intent intent = new Intent(mContext, ViewUrlActivity.class);
                    intent.putExtra("resultUrl", facebookUrl.getUrl());
                    // NEW_TASK is set on the intent before startActivity opens the URL screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                @Override
                public void onRequestStart() {
                    Loopin.getInstance().showProgressDialog(mContext, false, "");
                }

                @Override
                public void onRequestError(Throwable throwable) {
                    Loopin.getInstance().hideProgressDialog();
                }
            });
            fb.getFacebookUrl();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its presenter across configuration changes, while onCreateView
        // rebinds mContext and every view each time.
        setRetainInstance(true);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        int loopin_fragment_login = mContext.getResources().getIdentifier("loopin_fragment_login", "layout", mContext.getPackageName());
        // Inflated with a null parent and returned as the fragment's root view.
        mView = LayoutInflater.from(mContext).inflate(loopin_fragment_login, null);
        init();
        return mView;
    }

    @Override
    public void onRequestError(Throwable throwable) {
        // Shows the error's message as a toast and turns the login button back on so the user can
        // retry.
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(throwable.getMessage());
        btnLogin.setEnabled(true);

    }

    @Override
    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(mContext, true, "");

    }

    @Override
    public void onStart() {
        super.onStart();
        // Posts MSG_DISMISS every time the fragment starts, including when it returns from
        // another screen.
        RxBus.getInstance().post(SettingsDialog.MSG_DISMISS);
    }
}
