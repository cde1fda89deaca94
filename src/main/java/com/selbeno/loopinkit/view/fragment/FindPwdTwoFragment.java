/*
 * Runs the second password-recovery step, where the user enters a verification code. The email
 * from step one is read from the arguments, and a two-line hint is built from two string
 * resources. When the trimmed code is not empty it is stored for getEditStr, and findPwdTwo is
 * started with the email. The callbacks onRequestStart, onSuccess and onRequestError toggle the
 * progress dialog. On success the ResetPwd reset token and the email go in a Bundle to
 * FindPwdThreeFragment, and the back button returns to a new FindPwdOneFragment.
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
import com.selbeno.loopinkit.R;
import com.selbeno.loopinkit.model.bean.ResetPwd;
import com.selbeno.loopinkit.presenter.FindPwdPresenter;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.utils.Utils;
import com.selbeno.loopinkit.view.interfaces.IFindPwdView;

/**
 * 找回密码第二步，输入验证码
 */
public class FindPwdTwoFragment extends MvpFragment<IFindPwdView, FindPwdPresenter>
        implements IFindPwdView<ResetPwd>, View.OnClickListener {
    public Button btnFindTwo;
    public EditText edtCode;
    public ImageButton ib_back;
    public TextView tv_find_tip;

    private Context mContext;
    private View mView;
    /**
     * Set on every tap of the next button, before the empty check.
     */
    private String vCode;
    /**
     * Read in onCreateView before init; it is forwarded both to findPwdTwo and into step three's
     * Bundle.
     */
    private String email;
    /**
     * Container id for ll_login_background; it stays 0 until init runs.
     */
    int ll_bg_id;

    /**
     * 初始化
     */
    private void init() {

        // getIdentifier yields 0 for any name missing from the package.
        int btn_find_two = mContext.getResources().getIdentifier("btn_find_two", "id",
                mContext.getPackageName());
        int tv_find_two_tip = mContext.getResources().getIdentifier("tv_find_two", "id",
                mContext.getPackageName());
        int edt_find_code = mContext.getResources().getIdentifier("edt_find_code", "id",
                mContext.getPackageName());
        int ib_find_two_back = mContext.getResources().getIdentifier("ib_find_two_back", "id",
                mContext.getPackageName());
        ll_bg_id = mContext.getResources().getIdentifier("ll_login_background", "id",
                mContext.getPackageName());


        btnFindTwo = (Button) mView.findViewById(btn_find_two);
        tv_find_tip = (TextView) mView.findViewById(tv_find_two_tip);
        edtCode = (EditText) mView.findViewById(edt_find_code);
        ib_back = (ImageButton) mView.findViewById(ib_find_two_back);

        btnFindTwo.setOnClickListener(this);
        ib_back.setOnClickListener(this);

        int id_tip2 = mContext.getResources().getIdentifier("find_tip_2", "string",
                mContext.getPackageName());
        int id_tip3 = mContext.getResources().getIdentifier("find_tip_3", "string",
                mContext.getPackageName());
        // getString throws Resources.NotFoundException if either lookup returned 0.
        String tip2 = mContext.getResources().getString(id_tip2);
        String tip3 = mContext.getResources().getString(id_tip3);
        StringBuilder builder = new StringBuilder();
        // The two hints are joined by a newline, so tips "A" and "B" display as "A\nB" on two
        // lines.
        builder.append(tip2).append("\n").append(tip3);
        tv_find_tip.setText("" + builder.toString());
    }

    /**
     * 跳转到下一步，找回密码第三步
     */
    private void turnToFindPwdThree(ResetPwd data) {
        FindPwdThreeFragment findPwdThreeFragment = new FindPwdThreeFragment();
        Bundle bundle = new Bundle();
        // The keys must match those read in FindPwdThreeFragment.init.
        bundle.putString("reset_token", data.getReset_token());
        bundle.putString("email", email);
        findPwdThreeFragment.setArguments(bundle);
        Utils.removeToFragment(this, findPwdThreeFragment, getActivity().getSupportFragmentManager(),
                "mFindPwdThreeFragment",
                ll_bg_id);
    }

    @NonNull
    @Override
    public FindPwdPresenter createPresenter() {
        return new FindPwdPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflated with a null parent, then email is read from getArguments(), which must be
        // non-null; turnToFindPwdTwo supplies such a Bundle.
        mView = getLayoutInflater(savedInstanceState).inflate(mContext.getResources().getIdentifier(
                "loopin_fragment_findpwd_two", "layout", mContext.getPackageName()), null);

        //获取上一步传递过来的邮箱账户数据
        email = getArguments().getString("email");
        //初始化界面UI
        init();

        return mView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps email and vCode across configuration changes, while the view is rebuilt.
        setRetainInstance(true);
    }

    /**
     * 获取输入邮箱验证码
     */
    @Override
    public String getEditStr() {
        // Returns the code from the last tap, or null before any tap.
        return vCode;
    }


    @Override
    public void onRequestStart() {
        // Closed in onSuccess or onRequestError.
        Loopin.getInstance().showProgressDialog(mContext,false,"");
    }

    @Override
    public void onSuccess(ResetPwd data) {
        // Only the reset token of the result is used, forwarded to step three.
        Loopin.getInstance().hideProgressDialog();
        //请求成功，跳转到下一步找回密码步骤三，重设密码
        turnToFindPwdThree(data);
    }

    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        // The error's message is shown as is.
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == ResourceUtils.getId(mContext, "btn_find_two")) {
            // Trimmed first, so a code made only of spaces is treated as empty.
            vCode = edtCode.getText().toString().trim();
            //验证输入验证码不能为空
            if(TextUtils.isEmpty(vCode)){
                // This message uses the compile-time R constant, not a lookup by name.
                ToastUtil.getInstance(mContext).showToast(R.string.invalid_vcode_empty);
                return;
            }
            //输入验证码通过表单验证后，开始请求找回密码第二步的网络请求
            getPresenter().findPwdTwo(mContext, email);
        } else if (id == ResourceUtils.getId(mContext, "ib_find_two_back")) {
            FindPwdOneFragment findPwdOneFragment = new FindPwdOneFragment();
            // Goes back under the tag "mFindPwdOneFragment" in the same container.
            Utils.removeToFragment(this, findPwdOneFragment, getActivity().getSupportFragmentManager(),
                    "mFindPwdOneFragment",
                    ll_bg_id);

        }
    }
}
