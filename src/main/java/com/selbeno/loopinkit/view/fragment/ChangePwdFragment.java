/*
 * Shows a form for changing the current password, checks the fields on the client, then hands the
 * request to its Mosby presenter. The change button validates old, new and confirm fields in order
 * and calls changePwd only when all pass. getParams supplies the session id, the hashed old
 * password and the new password; the request callbacks show and hide the shared progress dialog.
 * On success, and from the login link after a Facebook logout, the fragment is swapped for a
 * LoginFragment, and each onStart posts a dismiss message on the bus.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.login.LoginManager;
import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.presenter.ChangePwdPresenter;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.utils.Utils;
import com.selbeno.loopinkit.view.interfaces.IChangePwdView;
import com.selbeno.loopinkit.widget.SettingsDialog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ChangePwdFragment extends MvpFragment<IChangePwdView, ChangePwdPresenter> implements IChangePwdView {

    Context mContext;

    private View mView;
    private ImageView ivBack;
    private Button btnChangePwd;

    EditText edtOldPwd,edtNewPwd,edtConfirmPwd;

    private LinearLayout llToLogin;

    /**
     * Resource id passed to Utils.removeToFragment both from the login link and after a successful
     * change.
     */
    int ll_bg_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        // Inflating with a null parent means layout_ attributes on the layout's root are ignored.
        mView = getLayoutInflater(savedInstanceState).inflate(ResourceUtils.getLayoutId(mContext, "loopin_fragment_change_pwd"), null);
        init(mView);
        return mView;
    }

    private void init(View view) {
        ll_bg_id = ResourceUtils.getId(mContext, "ll_login_background");
        ivBack = (ImageView) view.findViewById(ResourceUtils.getId(mContext, "loopin_iv_back"));
        edtOldPwd = (EditText) view.findViewById(ResourceUtils.getId(mContext, "loopin_edt_old_pwd"));
        edtNewPwd = (EditText) view.findViewById(ResourceUtils.getId(mContext, "loopin_edt_change_pwd"));
        edtConfirmPwd = (EditText) view.findViewById(ResourceUtils.getId(mContext, "loopin_edt_change_confirm_pwd"));
        btnChangePwd = (Button) view.findViewById(ResourceUtils.getId(mContext, "loopin_btn_change_pwd"));
        llToLogin = (LinearLayout) view.findViewById(ResourceUtils.getId(mContext, "loopin_ll_to_login"));

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        btnChangePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failure, so one toast shows: empty old password, then
                // empty new password, then a confirm field that is empty or differs from the new
                // one. Example: old "x", new "abc", confirm "abc" passes and calls changePwd.
                if (TextUtils.isEmpty(edtOldPwd.getText().toString())) {
                    ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "loopin_old_pwd_empty_tip"));
                } else if (TextUtils.isEmpty(edtNewPwd.getText().toString())) {
                    ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "loopin_new_pwd_empty_tip"));
                } else if (TextUtils.isEmpty(edtConfirmPwd.getText().toString()) || !edtConfirmPwd.getText().toString().equals(edtNewPwd.getText().toString())) {
                    ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "invalid_confirm_pwd_error"));
                } else {
                    getPresenter().changePwd();
                }
            }
        });

        llToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginFragment loginFragment = new LoginFragment();

                // Signs out any Facebook session before the switch to the login screen.
                LoginManager.getInstance().logOut();
                Utils.removeToFragment(ChangePwdFragment.this, loginFragment, getActivity().getSupportFragmentManager(), LoginFragment.class.getName(), ll_bg_id);
            }
        });
    }

    @NonNull
    @Override
    public ChangePwdPresenter createPresenter() {
        // Unlike the bind screen, this presenter receives the view in its constructor.
        return new ChangePwdPresenter(this);
    }

    @Override
    public Map<String, String> getParams() {
        // sid is added only when a user is stored; the other two entries are added regardless.
        Map<String, String> params = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            params.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        }
        try {
            // oldPass is hashed with UrlBuilder.generateHashMD5 over the UTF-8 bytes of the typed
            // text. If either checked exception is thrown it is only printed, and the map is
            // returned without an oldPass entry.
            params.put("oldPass", UrlBuilder.generateHashMD5(edtOldPwd.getText().toString().getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // newPass is sent as the confirm field's plain text, unhashed; on the button path it has
        // already been matched to the new password field.
        params.put("newPass", edtConfirmPwd.getText().toString());
        return params;
    }

    @Override
    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    @Override
    public void onRequestError(Throwable error) {
        Loopin.getInstance().hideProgressDialog();
        // Shows the throwable's own message as the toast text.
        ToastUtil.getInstance(mContext).showToast(error.getMessage());
    }

    @Override
    public void onChangeSuccess() {
        Loopin.getInstance().hideProgressDialog();
        // A literal string, not a resource lookup like the other toasts.
        ToastUtil.getInstance(mContext).showToast("Success");
        // Returns to LoginFragment instead of finishing the activity; unlike the login link, no
        // Facebook logout happens on this path.
        Utils.removeToFragment(this, new LoginFragment(), getActivity().getSupportFragmentManager(), LoginFragment.class.getName(), ll_bg_id);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted on every start so a SettingsDialog listening on the bus can close while this
        // screen shows.
        RxBus.getInstance().post(SettingsDialog.MSG_DISMISS);
    }
}
