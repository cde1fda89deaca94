/*
 * Shows a registration form, checks the account and the two password fields locally, and then asks
 * LoginOrRegisterPresenter to register. The entered values are not passed to register; they are
 * held in fields and exposed through getUserAccount and getUserPwd. On success it logs three
 * AppsFlyer events, finishes the activity and shows the settings dialog. Both the back button and
 * the to-login row switch to a new LoginFragment, and the protocol text opens its URL in
 * ViewUrlActivity.
 */
package com.selbeno.loopinkit.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.LoopinUser;
import com.selbeno.loopinkit.presenter.LoginOrRegisterPresenter;
import com.selbeno.loopinkit.utils.DeviceUtils;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.utils.Utils;
import com.selbeno.loopinkit.view.activity.ViewUrlActivity;
import com.selbeno.loopinkit.view.interfaces.ILoginOrRegView;

import java.util.HashMap;
import java.util.Map;

public class RegisterFragment extends MvpFragment<ILoginOrRegView, LoginOrRegisterPresenter> implements View.OnClickListener, ILoginOrRegView<LoopinUser> {

    public View mView;
    Context mContext;
    public EditText edtAccount;
    public EditText edtPwd;
    public EditText edtConfirmPwd;
    public Button btnRegister;
    public TextView tvProtocol;
    private LinearLayout llToLogin;

    public ImageButton ib_back;
    /**
     * These three are set only by toRegister, so they stay null until the register button is first
     * pressed.
     */
    private String account;
    private String pwd;
    private String confirmPwd;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Views are found by resource name in the host package, not through a generated R class.
        int mLayout =mContext.getResources().getIdentifier("loopin_fragment_register", "layout", mContext.getPackageName());
        mView = LayoutInflater.from(mContext).inflate(mLayout,null);
        init();
        return mView;
    }

    private void init(){
        int mRegisterBtn = mContext.getResources().getIdentifier("btn_register", "id", mContext.getPackageName());
        int mRegisterEdAcc = mContext.getResources().getIdentifier("edt_register_acc", "id", mContext.getPackageName());
        int mRegisterEdPwd = mContext.getResources().getIdentifier("edt_register_pwd", "id", mContext.getPackageName());
        int mRegisterEdConfirmPwd = mContext.getResources().getIdentifier("edt_register_confirmPwd", "id", mContext.getPackageName());

        int mRegisterBack = mContext.getResources().getIdentifier("ib_register_back", "id", mContext.getPackageName());
        btnRegister = mView.findViewById(mRegisterBtn);
        edtAccount = mView.findViewById(mRegisterEdAcc);
        edtPwd = mView.findViewById(mRegisterEdPwd);
        edtConfirmPwd = mView.findViewById(mRegisterEdConfirmPwd);
        ib_back = mView.findViewById(mRegisterBack);
        // ResourceUtils.getId is another name lookup; onClick compares ids resolved the same way.
        tvProtocol = mView.findViewById(ResourceUtils.getId(mContext,"loopin_tv_protocol"));
        llToLogin =mView.findViewById(ResourceUtils.getId(mContext,"loopin_ll_to_login"));
        btnRegister.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        llToLogin.setOnClickListener(this);
        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ViewUrlActivity.class);
                // The protocol address comes from the "loopin_protocol_url" string resource;
                // NEW_TASK lets the activity start from this context.
                intent.putExtra("resultUrl",mContext.getString(ResourceUtils.getStringId(mContext,"loopin_protocol_url")));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });

    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object, with its typed values, survives activity recreation.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public LoginOrRegisterPresenter createPresenter() {
        return new LoginOrRegisterPresenter(this);
    }


    @Override
    public void onClick(View v) {
        // Each branch resolves its id by name again, so the names must match those used in init.
        int viewId = v.getId();

        if (viewId == ResourceUtils.getId(mContext,"btn_register")) {
            toRegister();

        } else if (viewId == ResourceUtils.getId(mContext,"ib_register_back")) {
            // Back and to-login act the same: a new LoginFragment, tagged with its class name,
            // goes into the container "ll_login_background" through Utils.removeToFragment.
            LoginFragment fragment = new LoginFragment();
            int id = mContext.getResources().getIdentifier("ll_login_background", "id", mContext.getPackageName());

            Utils.removeToFragment(RegisterFragment.this, fragment, getActivity().getSupportFragmentManager(), LoginFragment.class.getName(), id);
        }else if(viewId== ResourceUtils.getId(mContext,"loopin_ll_to_login")){

            LoginFragment fragment = new LoginFragment();
            int id = mContext.getResources().getIdentifier("ll_login_background", "id", mContext.getPackageName());

            Utils.removeToFragment(RegisterFragment.this, fragment, getActivity().getSupportFragmentManager(), LoginFragment.class.getName(), id);
        }
    }

    /**
     * The values are trimmed, then checked in order; the first failing check toasts and stops. For
     * example, "abc " and " abc" both become "abc" and pass the match check.
     */
    private void toRegister() {

        account = edtAccount.getText().toString().trim();
        pwd = edtPwd.getText().toString().trim();
        confirmPwd = edtConfirmPwd.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            int msg_id = mContext.getResources().getIdentifier("invalid_account_empty", "string", mContext.getPackageName());

            ToastUtil.getInstance(mContext).showToast(msg_id);
        } else if (TextUtils.isEmpty(pwd)) {
            int msg_id = mContext.getResources().getIdentifier("invalid_pwd_empty", "string", mContext.getPackageName());

            ToastUtil.getInstance(mContext).showToast(msg_id);
        } else if (TextUtils.isEmpty(confirmPwd) || !confirmPwd.equals(pwd)) {
            // An empty confirmation or one that differs from the password fails here.
            int msg_id = mContext.getResources().getIdentifier("invalid_confirm_pwd_error", "string", mContext.getPackageName());

            ToastUtil.getInstance(mContext).showToast(msg_id);
        } else {

            // Reached only when all three fields are non-empty and the two passwords match.
            getPresenter().register(mContext);
        }

    }
    /**
     * One map holds the user id, the device IMEI and the method, and it is sent with two events
     * under different names.
     */
    private void appsflyerRegister(String userId) {

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_customer_user_id",userId);
        eventValue.put("af_param_1",DeviceUtils.getInstance(mContext).getImei());
        eventValue.put("af_registration_method","Regular_Reg");
        AppsFlyerLib.getInstance().trackEvent(getActivity(), "Regular_Reg", eventValue);

        AppsFlyerLib.getInstance().trackEvent(getActivity(), "af_complete_registration", eventValue);
    }
    private void appsflyerLogin(String userId) {

        Map<String, Object> eventValue = new HashMap<String, Object>();

        eventValue.put("af_content_id",userId);
        eventValue.put("af_content_type","in_app_login");


        // Unlike the registration events, this one is sent with the stored context rather than
        // getActivity().
        AppsFlyerLib.getInstance().trackEvent(mContext, "af_login", eventValue);
    }


    @Override
    public void loginOrRegisterSuccess(LoopinUser obj) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast("register success");
        // The uid is turned into a string by concatenation, and both events are sent before the
        // activity is finished.
        appsflyerRegister(obj.getUser().getUid()+"");
        appsflyerLogin(obj.getUser().getUid()+"");

        getActivity().finish();

        // Called after finish(), so the settings dialog comes from Loopin rather than this
        // fragment's view.
        Loopin.getInstance().showSettingDialog();

    }

    @Override
    public void onRequestStart() {

        Loopin.getInstance().showProgressDialog(mContext, true, "");
    }

    @Override
    public String getUserAccount() {
        return account;
    }

    @Override
    public String getUserPwd() {
        // Returns the confirmation field, which toRegister accepts only when it equals the
        // password.
        return confirmPwd;
    }

    @Override
    public void onRequestError(Throwable e) {
        // Hides the progress dialog and shows the exception's message.
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }
}
