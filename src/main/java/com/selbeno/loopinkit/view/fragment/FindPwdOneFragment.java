/*
 * Runs the first step of password recovery. The user types an account, and if it is not empty
 * after trimming, FindPwdPresenter.findPwdOne is started while getEditStr exposes the captured
 * text. Every view, string and layout id is resolved by name at runtime with getIdentifier against
 * the host package. The presenter reports back through onRequestStart, onSuccess and
 * onRequestError, which show and hide the shared progress dialog. On success the Email result goes
 * in a Bundle to FindPwdTwoFragment, and the back button hands over to a new LoginFragment; both
 * moves pass the ll_bg_id container set in init to Utils.removeToFragment.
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
import android.widget.TextView;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.Email;
import com.selbeno.loopinkit.presenter.FindPwdPresenter;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.utils.Utils;
import com.selbeno.loopinkit.view.interfaces.IFindPwdView;

/**
 * 找回密码步骤一，输入账户
 */
public class FindPwdOneFragment extends MvpFragment<IFindPwdView, FindPwdPresenter>
        implements IFindPwdView<Email>, View.OnClickListener {
    /**
     * Widget fields are filled only in init, so they stay null until onCreateView has run.
     */
    public Button btnFindOne;
    public EditText edtAccount;
    public TextView tv_find_tip;
    public ImageButton ib_back;

    /**
     * The host activity, set in onCreateView; every resource lookup and toast below goes through
     * it.
     */
    private Context mContext;
    private View mView;
    /**
     * Holds the trimmed text captured on the last tap of the next button and is returned by
     * getEditStr, so it is null before the first tap.
     */
    private String account;
    /**
     * Id of the view named ll_login_background, used as the container for both forward and back
     * navigation; it stays 0 until init runs.
     */
    int ll_bg_id;


    /**
     * 初始化
     */
    private void init() {

        // getIdentifier returns 0 when no resource with that name and type exists in the package.
        int btn_find_one = mContext.getResources().getIdentifier("btn_find_one", "id",
                mContext.getPackageName());
        int tv_find_one_tip = mContext.getResources().getIdentifier("tv_find_1_tip", "id",
                mContext.getPackageName());
        int edt_find_acc = mContext.getResources().getIdentifier("edt_find_acc", "id",
                mContext.getPackageName());
        int ib_find_one_back = mContext.getResources().getIdentifier("ib_find_one_back", "id",
                mContext.getPackageName());
        ll_bg_id = mContext.getResources().getIdentifier("ll_login_background", "id",
                mContext.getPackageName());

        btnFindOne = (Button) mView.findViewById(btn_find_one);
        tv_find_tip = (TextView) mView.findViewById(tv_find_one_tip);
        edtAccount = (EditText) mView.findViewById(edt_find_acc);
        ib_back = (ImageButton) mView.findViewById(ib_find_one_back);

        // Both buttons share onClick, which tells them apart by looking their ids up by name
        // again.
        btnFindOne.setOnClickListener(this);
        ib_back.setOnClickListener(this);

        int id_tip1 = mContext.getResources().getIdentifier("find_tip_1", "string",
                mContext.getPackageName());
        int id_tip2 = mContext.getResources().getIdentifier("find_tip_2", "string",
                mContext.getPackageName());
        int id_tip3 = mContext.getResources().getIdentifier("find_tip_3", "string",
                mContext.getPackageName());
        // getString throws Resources.NotFoundException if the lookup above returned 0.
        String tip1 = mContext.getResources().getString(id_tip1);
        tv_find_tip.setText("" + tip1);
    }

    /**
     * 跳转到下一步，找回密码第二步
     */
    private void turnToFindPwdTwo(Email email) {
        FindPwdTwoFragment twoFragment = new FindPwdTwoFragment();
        Bundle bundle = new Bundle();
        // The key "email" must match what FindPwdTwoFragment reads from its arguments in
        // onCreateView.
        bundle.putString("email", email.getEmail());
        twoFragment.setArguments(bundle);
        Utils.removeToFragment(this, twoFragment,getActivity().getSupportFragmentManager(),
                "mFindPwdTwoFragment",
                ll_bg_id);
    }

    @NonNull
    @Override
    public FindPwdPresenter createPresenter() {
        // The presenter gets this fragment as its view, so its results arrive in the callbacks
        // below.
        return new FindPwdPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflating with a null parent means the container argument goes unused and the XML root's
        // layout params are not applied by this call.
        mView = getLayoutInflater(savedInstanceState).inflate(mContext.getResources().getIdentifier(
                "loopin_fragment_findpwd_one", "layout", mContext.getPackageName()), null);

        //初始化界面UI
        init();

        return mView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance, and with it account and ll_bg_id, survives configuration changes;
        // onCreateView still runs again and rebuilds the widgets.
        setRetainInstance(true);
    }

    /**
     * 获取输入的账户
     */
    @Override
    public String getEditStr() {
        return account;
    }


    @Override
    public void onRequestStart() {
        // This dialog is closed again in onSuccess or onRequestError.
        Loopin.getInstance().showProgressDialog(mContext,false,"");
    }

    @Override
    public void onSuccess(Email emailObj) {
        Loopin.getInstance().hideProgressDialog();
        //请求成功，跳转到下一步找回密码步骤二，填写验证码
        turnToFindPwdTwo(emailObj);
    }

    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        // The toast shows the throwable's own message text unchanged.
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == ResourceUtils.getId(mContext, "btn_find_one")) {
            account = edtAccount.getText().toString().trim();
            //验证输入账户不能为空
            if(TextUtils.isEmpty(account)){
                // On empty input a toast from invalid_email_empty is shown and no request is made.
                int emailError_id = mContext.getResources().getIdentifier("invalid_email_empty", "string",
                        mContext.getPackageName());
                ToastUtil.getInstance(mContext).showToast(emailError_id);
                return;
            }
            //输入账户通过表单验证后，开始请求找回密码第一步的网络请求
            getPresenter().findPwdOne(mContext);
        } else if (id == ResourceUtils.getId(mContext, "ib_find_one_back")) {
            //回退到登录页面
            Utils.removeToFragment(this, new LoginFragment(), getActivity().getSupportFragmentManager(),
                    LoginFragment.class.getName(),
                    ll_bg_id);

        }
    }
}
