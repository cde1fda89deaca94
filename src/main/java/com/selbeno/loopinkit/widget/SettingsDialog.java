/*
 * Dialog that offers account settings, a start action and switch account, and shows the cached
 * user's nickname and avatar. The constructor inflates the layout, binds the views and subscribes
 * to Integer events on RxBus, where MSG_DISMISS hides the dialog. As the presenter's view, it
 * shows the progress dialog when a request starts, and hides it again on error with a toast. On
 * success it hides the progress dialog and calls show(), so the dialog appears once the presenter
 * reports user info, which settingUserInfo requests.
 */
package com.selbeno.loopinkit.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.presenter.SettingPresenter;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.activity.LoginActivity;
import com.selbeno.loopinkit.view.interfaces.ISettingDialogView;

import rx.Subscription;
import rx.functions.Action1;

public class SettingsDialog extends BaseDialog implements View.OnClickListener ,ISettingDialogView<HttpResult> {

    private static final int MSG_FINISH_DIALOG = 1001;
    private static final int MSG_GET_USER_ERROR = 1002;
    private static final int MSG_GET_USER = 1003;
    public static final int MSG_DISMISS = 1004;//隐藏弹窗的消息
    private Context mContext;
    public RelativeLayout rl_bg;
    public TextView tvSetting, tv_nick;
    private TextView tvStart;
    public ImageView iv_dialog_head;
    private Subscription subscription;
    /**
     * Set only by turnToLogin and never reset; the presenter can read it through isToLogin().
     */
    private boolean isToLogin = false;//是否跳转到登录界面
    SettingPresenter settingPresenter;

    public SettingsDialog(Context context, int theme, int requestId) {
        super(context, theme, requestId);
        this.mContext = context;
        // The content view must be in place before init, because init finds every view by id in
        // it.
        setContentView(ResourceUtils.getLayoutId(mContext,"loopin_dialog_setting"));
        init();
    }

    /**
     * 关闭弹窗
     */
    private void dismissDialog() {
        // Requires mContext to be an Activity, or the cast throws. Dismisses only while that
        // Activity is alive and the dialog is showing; the unsubscribe runs either way.
        if (!((Activity) mContext).isFinishing() && isShowing()) {
            dismiss();
        }
        if(subscription != null){
            subscription.unsubscribe();
        }
    }

    private void init() {
        int tvSetting_id = ResourceUtils.getId(mContext,"loopin_tv_dialog_setting");
        int tvSwitchAcc_id  = ResourceUtils.getId(mContext,"loopin_tv_switch_acc");
        int ivDialoghead_id = ResourceUtils.getId(mContext,"loopin_iv_dialog_circle");
        int tvNick_id = ResourceUtils.getId(mContext,"loopin_tv_setting_nick");
        int rlbg_id = ResourceUtils.getId(mContext,"loopin_rl_dialog_bg");
        // The presenter is given this dialog as its view, so the callbacks below run in response
        // to its requests.
        settingPresenter = new SettingPresenter(this);

        tvSetting = (TextView)findViewById(tvSetting_id);
        tvStart  = (TextView)findViewById(ResourceUtils.getId(mContext,"loopin_tv_dialog_start"));
        iv_dialog_head = (ImageView) findViewById(ivDialoghead_id);
        tv_nick  =  (TextView)findViewById(tvNick_id);
        rl_bg = (RelativeLayout) findViewById(rlbg_id);
        // mutate() gives this view its own drawable state, so the alpha of 150 of 255 (about 59%
        // opaque) does not change other users of the same background.
        rl_bg.getBackground().mutate().setAlpha(150);//设置背景透明度
        tvSetting.setOnClickListener(this);
        tvStart.setOnClickListener(this);
        findViewById(tvSwitchAcc_id).setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        // With no cached user, the nickname and avatar keep their layout defaults.
        if(UserDao.getInstance().getUser() != null){
            tv_nick.setText(UserDao.getInstance().getUser().getNickName());
            int image_id = ResourceUtils.getDrawableId(mContext,"loopin_def_portrait");
            // The named default portrait shows while Glide loads the avatar URL.
            Glide.with(mContext)
                    .load(UserDao.getInstance().getUser().getAvatar())
                    .dontAnimate()
                    .placeholder(image_id)
                    .into(iv_dialog_head);
        }

        // Every Integer posted on the bus reaches this instance until dismiss() or dismissDialog()
        // unsubscribes.
        subscription = RxBus.getInstance()
                .toObservable(Integer.class)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if(integer == MSG_DISMISS){
                            // hide() only makes the window invisible, so the dialog and its
                            // subscription stay alive, unlike dismiss().
                            hide();
                        }
                    }
                }, new Action1<Throwable>() {
                    // An error ends the Rx stream, so later MSG_DISMISS posts would no longer
                    // reach this dialog.
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * 跳转到登陆界面
     */
    private void turnToLogin() {
        // Set before dismissing, so any isToLogin() check made during or after the dismissal sees
        // true.
        isToLogin = true;
        dismissDialog();
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("intentType",LoginActivity.TO_LOGIN_FRAGMENT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // However the dialog closes, it no longer reacts to MSG_DISMISS on the bus.
        if(subscription != null){
            subscription.unsubscribe();
        }
        new Thread(){
            @Override
            public void run() {
                super.run();

            }
        }.start();
    }

    @Override
    public void onRequestStart() {
        // The progress dialog is hidden again by onRequestError or getUserSuccess.
        Loopin.getInstance().showProgressDialog(mContext,false,"");
    }

    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }

    @Override
    public void getUserSuccess() {
        Loopin.getInstance().hideProgressDialog();
        // The dialog appears only after the progress dialog is hidden.
        show();
    }

    @Override
    public boolean isToLogin() {
        return isToLogin;
    }

    @Override
    public void onClick(View v) {
        // The setting button is matched by resource id. It expects a cached user, whose level "0"
        // picks TO_BIND_ACC_FRAGMENT and any other level TO_CHANGE_PWD_FRAGMENT.
        if(v.getId() == ResourceUtils.getId(mContext,"loopin_tv_dialog_setting")){
            Intent intent = new Intent(mContext, LoginActivity.class);
            if("0".equals(UserDao.getInstance().getUser().getLevel())){
                intent.putExtra("intentType",LoginActivity.TO_BIND_ACC_FRAGMENT);
            }else{
                intent.putExtra("intentType",LoginActivity.TO_CHANGE_PWD_FRAGMENT);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }else if(v == tvStart){
            // The dialog closes right after the request is sent, without waiting for its result.
            settingPresenter.postSid();
            dismissDialog();
        }else if(v.getId() == ResourceUtils.getId(mContext,"loopin_tv_switch_acc")){
            turnToLogin();
        }
    }
    /**
     * Public entry point: it only starts the user-info request, and the dialog shows later in
     * getUserSuccess.
     */
    public void settingUserInfo(){
        settingPresenter.getUserInfo(mContext);
    }
}
