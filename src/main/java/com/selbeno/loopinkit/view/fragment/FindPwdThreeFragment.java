/*
 * Runs the last password-recovery step. The account and a reset token arrive through the arguments
 * from step two, the account is shown read-only, and the user types a new password twice. Once
 * both entries pass the checks, the presenter's findPwdThree is started with the token, while
 * getEditStr exposes the confirmed password. The onRequestStart, onSuccess and onRequestError
 * callbacks show and hide the progress dialog. Success moves to LoginFragment, and the back button
 * moves to a new FindPwdTwoFragment; views, strings and the ll_login_background container are all
 * resolved by name at runtime.
 */
package com.selbeno.loopinkit.view.fragment;

import android.content.Context;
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

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.presenter.FindPwdPresenter;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.utils.Utils;
import com.selbeno.loopinkit.view.interfaces.IFindPwdView;

/**
 * 找回密码第三步，填写验证码后，重设密码
 */
public class FindPwdThreeFragment extends MvpFragment<IFindPwdView, FindPwdPresenter>
        implements IFindPwdView<HttpResult>, View.OnClickListener {
    public Button btnResetPwd;
    public ImageButton ib_back;
    /**
     * Only displays the email received from step two; init disables it so the text cannot be
     * edited.
     */
    public EditText edtAcc;
    public EditText edtPwd;
    public EditText edtConfirmPwd;

    private Context mContext;
    private View mView;
    /**
     * Set on every tap of the reset button before validation, so getEditStr can return a value
     * that the checks then reject.
     */
    private String confirmPwd;

    private String account;
    /**
     * Comes from the "reset_token" argument and is passed on to findPwdThree.
     */
    private String resetToken;
    /**
     * Used only for comparing against confirmPwd.
     */
    private String pwd;

    /**
     * 初始化UI
     */
    private void init() {

        // getIdentifier returns 0 when a name is not found in the package.
        int btn_reset_pwd = mContext.getResources().getIdentifier("btn_reset_pwd", "id",
                mContext.getPackageName());
        int edt_find_acc = mContext.getResources().getIdentifier("edt_find_acc", "id",
                mContext.getPackageName());
        int edt_find_pwd = mContext.getResources().getIdentifier("edt_find_pwd", "id",
                mContext.getPackageName());
        int edt_find_confirm = mContext.getResources().getIdentifier("edt_find_confirmPwd", "id",
                mContext.getPackageName());
        int ib_find_three_back = mContext.getResources().getIdentifier("ib_find_three_back", "id",
                mContext.getPackageName());

        btnResetPwd = (Button) mView.findViewById(btn_reset_pwd);
        edtAcc = (EditText) mView.findViewById(edt_find_acc);
        edtPwd = (EditText) mView.findViewById(edt_find_pwd);
        edtConfirmPwd = (EditText) mView.findViewById(edt_find_confirm);
        ib_back = (ImageButton) mView.findViewById(ib_find_three_back);

        btnResetPwd.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        edtAcc.setEnabled(false);

        //获取上一页传递进来的参数
        resetToken = getArguments().getString("reset_token");
        // These keys must match what FindPwdTwoFragment.turnToFindPwdThree puts into the Bundle;
        // getArguments() is null if the fragment was created without one.
        account = getArguments().getString("email");
        edtAcc.setText(account);
    }

    /**
     * 回退到登录页面
     */
    private void turnToLogin() {
        // The container id is resolved by name at each navigation, since this class keeps no field
        // for it.
        LoginFragment loginFragment = new LoginFragment();
        //利用工具类进行fragment的移除，使用兼容包android.support.v4.app.FragmentManager
        Utils.removeToFragment(this, loginFragment, getActivity().getSupportFragmentManager(), LoginFragment.class.getName(),
                mContext.getResources().getIdentifier(
                        "ll_login_background", "id", mContext.getPackageName()));
    }

    @NonNull
    @Override
    public FindPwdPresenter createPresenter() {
        // Binds the presenter to this fragment so its results come back through the callbacks
        // below.
        return new FindPwdPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflated without a parent, so the root's layout params from the XML are not applied by
        // this call.
        mView = getLayoutInflater(savedInstanceState).inflate(mContext.getResources().getIdentifier(
                "loopin_fragment_findpwd_three", "layout", mContext.getPackageName()), null);

        //初始化界面UI
        init();

        return mView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the token and account fields across configuration changes, though onCreateView
        // still runs again.
        setRetainInstance(true);
    }

    @Override
    public String getEditStr() {
        // Whenever the request was actually started, this equals pwd after trimming.
        return confirmPwd;
    }

    @Override
    public void onRequestStart() {
        // Closed again in onSuccess or onRequestError.
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    @Override
    public void onSuccess(HttpResult data) {
        // The HttpResult itself is not read; any successful result leads back to login.
        Loopin.getInstance().hideProgressDialog();
        //回退到登录页面
        turnToLogin();
    }

    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        // The toast shows the error message unchanged.
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == ResourceUtils.getId(mContext, "btn_reset_pwd")) {
            pwd = edtPwd.getText().toString().trim();
            // Both inputs are trimmed, so "abc" and "abc " count as equal.
            confirmPwd = edtConfirmPwd.getText().toString().trim();

            // An empty new password shows the invalid_pwd_empty message and stops here.
            if(TextUtils.isEmpty(pwd)){
                int pwdError_id = mContext.getResources().getIdentifier("invalid_pwd_empty", "string",
                        mContext.getPackageName());
                ToastUtil.getInstance(mContext).showToast(pwdError_id);
                return;
            }

            // One message covers both an empty confirmation and a mismatch; for example "abc"
            // against "abd" fails here.
            if(TextUtils.isEmpty(confirmPwd) || !confirmPwd.equals(pwd)){
                int confirmPwdError_id = mContext.getResources().getIdentifier("invalid_confirm_pwd_error", "string",
                        mContext.getPackageName());
                ToastUtil.getInstance(mContext).showToast(confirmPwdError_id);
                return;
            }

            // Only the context and token are passed; the confirmed password is available to the
            // view interface through getEditStr.
            getPresenter().findPwdThree(mContext,resetToken);
        } else if (id == ResourceUtils.getId(mContext, "ib_find_three_back")) {
            FindPwdTwoFragment findPwdTwoFragment = new FindPwdTwoFragment();
            // Goes back under the tag "mFindPwdTwoFragment" into the ll_login_background
            // container.
            Utils.removeToFragment(this, findPwdTwoFragment, getActivity().getSupportFragmentManager(),
                    "mFindPwdTwoFragment",
                    mContext.getResources().getIdentifier(
                            "ll_login_background", "id", mContext.getPackageName()));
        }
    }
}
