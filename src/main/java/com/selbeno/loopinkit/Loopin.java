/*
 * Singleton entry point for the SDK. init stores a static Context, runs the update and report
 * presenters, and sends each saved GPInfo through GPPayPresenter. It then subscribes to RxBus for
 * login and PayResult events and starts AppsFlyer and Facebook. makePayment, makeWeb,
 * openPayCenter and showLoginFragment first store the caller's listener in a package field, then
 * check UserDao for a logged-in user before starting a presenter or activity. The bus actions
 * later read those fields to report results, so init must run first, and stopSDK ends both
 * subscriptions.
 */
package com.selbeno.loopinkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.selbeno.loopinkit.interfaces.OnLoginListener;
import com.selbeno.loopinkit.interfaces.PayCallback;
import com.selbeno.loopinkit.interfaces.PayResultListener;
import com.selbeno.loopinkit.model.bean.GPInfo;
import com.selbeno.loopinkit.model.bean.PayResult;
import com.selbeno.loopinkit.model.dao.GPDao;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.presenter.DataReportPresenter;
import com.selbeno.loopinkit.presenter.GPPayPresenter;
import com.selbeno.loopinkit.presenter.GetPayChannelPresenter;
import com.selbeno.loopinkit.presenter.ProductListPresenter;
import com.selbeno.loopinkit.presenter.QuickUpdatePresenter;
import com.selbeno.loopinkit.utils.DeviceUtils;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.activity.LoginActivity;
import com.selbeno.loopinkit.view.activity.ViewUrlActivity;
import com.selbeno.loopinkit.widget.LProgressDialog;
import com.selbeno.loopinkit.widget.SettingsDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class Loopin {
    /**
     * Assigned only in init and read by the login, payment, web and dialog methods and by the
     * helper classes; it stays null until init runs.
     */
    static Context context;
    private SettingsDialog settingsDialog;
    protected LProgressDialog progressDialog;
    /**
     * These three listeners are replaced on each call of the matching public method and read by
     * LoginEventAction and PayResultAction when a bus event arrives, so only the most recent
     * listener gets results.
     */
    OnLoginListener loginListener;
    PayCallback payCallback;
    PayResultListener payResultListener;
    /**
     * Both subscriptions are kept so that stopSDK can end them.
     */
    private Subscription loginSubscription;
    private Subscription paySubscription;
    private static volatile Loopin instance = null;
    /**
     * Created by init; while it is null, showLoginFragment opens nothing.
     */
    QuickUpdatePresenter quickUpdatePresenter;

    private Loopin() {
    }

    /**
     * 追踪appsflyer事件
     * @param revenue
     * @param currency
     */
    final void trackPurchase(String revenue, String currency) {
        // The revenue is passed through as a String in the event values; PayResultAction calls
        // this for results with code 0.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_currency", currency);
        eventValue.put("af_content_type", "in_app_revenue");
        AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
    }

    /**
     * 初始化appsflyer
     */
    private void initAppsFlyer() {
        // The key is looked up by resource name at runtime. The cast below needs init's context to
        // be an Activity, or a ClassCastException is thrown.
        String afKey = context.getString(ResourceUtils.getStringId(context, "loopin_af_key"));
        AppsFlyerLib.getInstance().startTracking(((Activity) context).getApplication(), afKey);
        AppsFlyerLib.getInstance().setCurrencyCode("USD");
        AppsFlyerLib.getInstance().setGCMProjectNumber(context, "YOUR_GCM_PROJECT_NUMBER");
    }

    public static Context getContext() {
        return context;
    }

    public static Loopin getInstance(){
        // Double-checked locking. The volatile field is copied to a local so that the common path
        // reads it once. The second check under the lock stops two racing threads from each
        // building an instance.
        Loopin localInstance = instance;
        if (localInstance == null){
            synchronized (Loopin.class){
                localInstance = instance;
                if (instance == null){
                    instance = localInstance = new Loopin();
                }
            }
        }
        return localInstance;
    }

    /**
     * 关闭progressdialog
     */
    public void hideProgressDialog() {
        // Does nothing when no dialog was created or it is already hidden; showProgressDialog
        // calls this first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Re-shows the dialog built by the last showSettingDialog call, but only when it exists and is
     * hidden; before any showSettingDialog call it does nothing.
     */
    public void hideToshowSettingDialog() {
        if (settingsDialog != null && !settingsDialog.isShowing())
            settingsDialog.show();
    }

    public void init(Context context) {
        // The context is stored first because GPDao below reads Loopin.context, and the listeners
        // and helper classes read it later.
        Loopin.context = context;
        DeviceUtils.IMEI = DeviceUtils.getInstance(context).getUUID();
        quickUpdatePresenter = new QuickUpdatePresenter(context);
        quickUpdatePresenter.quickUpdate();
        //老用户更新
        quickUpdatePresenter.oldUserUpdate();

        DataReportPresenter dataReportPresenter = new DataReportPresenter();
        Map<String, String> datas = new HashMap<>();
        datas.put(UrlBuilder.point, "system.initial");
        dataReportPresenter.reportPublic(datas);

        // Each stored GPInfo is passed to gpNotice again; a null or empty list skips the loop.
        if(GPDao.getInstance(Loopin.context).getInfos() != null && GPDao.getInstance(Loopin.context).getInfos().size() > 0){
            List<GPInfo> infos = GPDao.getInstance(Loopin.context).getInfos();
            for (int a = 0; a < infos.size(); a++){
                GPInfo info = infos.get(a);
                new GPPayPresenter().gpNotice(info);
            }
        }

        // Login results arrive as untyped bus events; LoginEventAction maps each type to the
        // listener.
        loginSubscription = RxBus.getInstance().toObservable().subscribe(new LoginEventAction(this), new LoginErrorAction(this));

        //支付监听
        paySubscription = RxBus.getInstance().toObservable(PayResult.class)
                .subscribe(new PayResultAction(this), new PayErrorAction(this));

        // AppsFlyer starts after both subscriptions are in place; initAppsFlyer casts this context
        // to Activity.
        initAppsFlyer();
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        AppEventsLogger.activateApp(context);
    }

    /**
     * 退出SDK
     */
    public void stopSDK(){
        // Ends both bus subscriptions so that later events no longer reach the listeners. The
        // isUnsubscribed checks mean a repeat call only logs. Context, listeners and dialogs are
        // left as they are.
        LLogger.i("stopSDK");
        if(loginSubscription != null && !loginSubscription.isUnsubscribed()){
            LLogger.i("loginRxSubscription.unsubscribe");
            loginSubscription.unsubscribe();
        }
        if(paySubscription != null && !paySubscription.isUnsubscribed()) {
            LLogger.i("payRxSubscription.unsubscribe");
            paySubscription.unsubscribe();
        }
    }

    /**
     * 调用支付
     *
     * @param context  上下文
     * @param callback 回调
     */
    public void makePayment(Context context,final String id,final String orderId,final String extra,PayCallback callback) {
        // The callback is stored before the login check, so it replaces the previous one even when
        // no user is logged in and no request is made.
        payCallback = callback;
        if(UserDao.getInstance().getUser() != null && UserDao.getInstance().getUser().isLogin()) {
            // The dialog uses the caller's context, while the channel request below uses the
            // context from init.
            showProgressDialog(context, false, "");
                GetPayChannelPresenter getPayChannelPresenter = new GetPayChannelPresenter();
                getPayChannelPresenter.getPayChannel(Loopin.context, id, orderId, extra);
                getPayChannelPresenter.setPayCallback(callback);
        }else{
            // Without a logged-in user, only a toast appears, with its string found by name, and
            // the callback receives nothing.
            int msgLoginId = Loopin.context.getResources().getIdentifier("loopin_login_confirm","string",Loopin.context.getPackageName());
            ToastUtil.getInstance(Loopin.context).showToast(msgLoginId);
        }
    }

    /**
     * 打开网页
     *
     * @param context  上下文
     * @param id       game_id
     * @param orderId  guide_id
     * @param extra    time
     * @param callback 回调
     */
    public void makeWeb(Context context,final String id,final String orderId,final String extra,PayCallback callback) {
        payCallback = callback;
        if(UserDao.getInstance().getUser() != null && UserDao.getInstance().getUser().isLogin()) {
                // The arguments go under guide_id, game_id and time, together with the user's uid.
                // getParams builds the GET params for /game/guide, and getParamsStr turns them
                // into the URL that ViewUrlActivity opens.
                Map<String, String> datas = new HashMap<String, String>();
                datas.put("guide_id", orderId);
                datas.put("game_id", id);
                datas.put("time",extra);
                datas.put(UrlBuilder.uid,UserDao.getInstance().getUser().getUid());
                Map<String, String> requestParam = HttpMethod.getInstance().getParams(datas, "/game/guide", HttpMethod.mGet);
                String url = UrlBuilder.getParamsStr(requestParam, "/game/guide");
                Intent intent = new Intent(context, ViewUrlActivity.class);
                // NEW_TASK is needed when the given context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("resultUrl", url);
                intent.putExtra("amount", "");
                intent.putExtra("currency", "");
                context.startActivity(intent);

        }else{
            int msgLoginId = Loopin.context.getResources().getIdentifier("loopin_login_confirm","string",Loopin.context.getPackageName());
            ToastUtil.getInstance(Loopin.context).showToast(msgLoginId);
        }
    }

    /**
     * 调用支付中心
     *
     * @param callback 回调
     */
    public void openPayCenter(final String orderId,final String extra,PayResultListener callback) {
        // Stores the listener that PayResultAction reports to; unlike makePayment, this leaves
        // payCallback unchanged.
        payResultListener = callback;
        if(UserDao.getInstance().getUser() != null && UserDao.getInstance().getUser().isLogin()) {
            // PayCenterProductView shows the progress dialog when the request starts and opens the
            // product list on success.
            ProductListPresenter productListPresenter = new ProductListPresenter(new PayCenterProductView(this, orderId));
            // orderId goes through PayCenterProductView as contextStr and ends up in the
            // CommodityActivity intent.
            productListPresenter.getProductList();

        }else{
            int msgLoginId = Loopin.context.getResources().getIdentifier("loopin_login_confirm","string",Loopin.context.getPackageName());
            ToastUtil.getInstance(Loopin.context).showToast(msgLoginId);
        }
    }

    /**
     * 显示登录或设置界面
     */
    public void showLoginFragment(OnLoginListener onLoginListener) {
        // The listener is stored even when nothing opens.
        loginListener = onLoginListener;
        // Nothing opens unless init has created quickUpdatePresenter and getIsUpdate returns true.
        // A logged-in user gets the settings dialog; anyone else gets LoginActivity started with
        // TO_LOGIN_FRAGMENT.
        if (quickUpdatePresenter != null && quickUpdatePresenter.getIsUpdate()) {
            if (UserDao.getInstance().getUser() != null && UserDao.getInstance().getUser().isLogin()) {
                showSettingDialog();
            } else{
                    Intent intent = new Intent(Loopin.context, LoginActivity.class);
                    intent.putExtra("intentType", LoginActivity.TO_LOGIN_FRAGMENT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Loopin.context.startActivity(intent);
            }
        }
    }

    /**
     * 打开progressdialog
     *
     * @param context           上下文
     * @param cancelOutside     触摸外侧是否能关闭
     * @param msg               说明
     */
    public void showProgressDialog(Context context, boolean cancelOutside, String msg) {
        // Any earlier dialog is dismissed and dropped, so only one is tracked. If building or
        // showing the new dialog throws, the error is printed, and progressDialog may be null or
        // hold a dialog that never showed.
        hideProgressDialog();
        progressDialog = null;
        try {
            progressDialog = new LProgressDialog(context, -1);
            progressDialog.setCanceledOnTouchOutside(cancelOutside);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSettingDialog() {
        // Each call builds a new SettingsDialog with the setting_dialog style, replacing the one
        // that hideToshowSettingDialog re-shows.
        int styleId = Loopin.context.getResources().getIdentifier("setting_dialog","style",Loopin.context.getPackageName());
        settingsDialog = new SettingsDialog(Loopin.context, styleId, -1);
        settingsDialog.settingUserInfo();
    }


}
