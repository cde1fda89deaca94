/*
 * Handles Google Play in-app purchases through the IInAppBillingService binder and reports each
 * purchase to the server. The two-argument constructor binds to the billing service when exactly
 * one service answers the bind action; mService is only set once the connection callback arrives,
 * so billing calls need that to have happened first. googleBuyIntent consumes owned items and
 * launches the purchase flow from an Activity context. The caller then passes the purchase JSON
 * and signature to googleResult, which stores it through GPDao, consumes it, posts a PayResult on
 * RxBus, notifies the server and tells the view. A failed server notice retries after six seconds
 * through mHandler using the fields saved from the last call; a successful one deletes the stored
 * record keyed by payload.
 */
package com.selbeno.loopinkit.presenter;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.GPInfo;
import com.selbeno.loopinkit.model.bean.PayResult;
import com.selbeno.loopinkit.model.dao.GPDao;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.interfaces.IPayView;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GPPayPresenter extends MvpBasePresenter {

    /**
     * Handler message code that triggers a delayed resend of the server notice.
     */
    private static final int MSG_RENOTICE = 1001;
    /**
     * mPurchase, key and mPayChannelId hold the last notice arguments so the retry in mHandler can
     * resend them.
     */
    String mPurchase;
    String key;
    /**
     * Order payload from googleBuyIntent; it is stored with the purchase and used as the key when
     * deleting it after the server accepts it.
     */
    String payLoad;
    String mPayChannelId;
    private String amount;
    private String currency;

    private Intent mIntent;
    Context mContext;
    /**
     * 异步操作
     */
    HttpSubscriber httpSubscriber = null;

    IInAppBillingService mService;
    ServiceConnection mServiceConn;

    /**
     * True only when bindService returned true; unBindService uses it to avoid unbinding a
     * connection that was never made.
     */
    private boolean isBindService = false;

    IPayView mIPayView;


    public GPPayPresenter(){

    }

    public GPPayPresenter(Context mContext, IPayView mIPayView) {
        this.mContext = mContext;
        this.mIPayView = mIPayView;
        // mService is set on connection and cleared on disconnection, so it is null until the
        // binding completes.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };
        mIntent = new Intent();
        // This implicit action is resolved to an explicit component, because bindService is given
        // only the explicit intent.
        mIntent.setAction("com.android.vending.billing.InAppBillingService.BIND");
        if (getExplicitIntent(mContext, mIntent) != null) {
            Intent intent = new Intent(getExplicitIntent(mContext, mIntent));
            isBindService = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Any onNext deletes the stored record for the current payLoad, without looking at the
     * response status.
     */
    private SubscriberOnNextListener gpNoticeOnNext=new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onNext(HttpResult value) {
            GPDao.getInstance(mContext).deleteInfo(payLoad);
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onOtherError(Throwable e) {
            // Each failure schedules another attempt 6000 ms later, with no limit on the number of
            // retries.
            mHandler.sendEmptyMessageDelayed(MSG_RENOTICE, 6000);
        }

        @Override
        public void onApiError(ApiException e) {
            mHandler.sendEmptyMessageDelayed(MSG_RENOTICE,6000);
        }

        @Override
        public void onStart() {

        }
    };

    /**
     * Maps known billing response codes to messages; any other code yields an empty message, and
     * onPayFailed is called in every case.
     */
    private void showResponseCode(int code) {
        String msg = "";
        switch (code) {
            case 1:
                msg = "user cancel";
                break;
            case 3:
                msg = "You dont have google play services installed, or you have to update it";
                break;
            case 4:
                msg = "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE";
                break;
            case 5:
                msg = "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR";
                break;
            case 6:
                msg = "BILLING_RESPONSE_RESULT_ERROR";
                break;
            case 7:
                msg = "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED";
                break;
            case 8:
                msg = "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED";
                break;
            default:
                break;
        }
        mIPayView.onPayFailed(msg);
    }

    /**
     * A Handler built with no Looper argument uses the Looper of the thread that constructs the
     * presenter.
     */
    Handler mHandler=new Handler()
    {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what==MSG_RENOTICE)
            {
                // Resends using the fields saved by the latest gpNotice or googleResult call.
                gpNotice(mPayChannelId,mPurchase,key);
            }
        }
    };

    /**
     * Asks the billing service, API version 3, for owned in-app purchases and consumes each one by
     * its purchaseToken.
     */
    public void getOwnedItem() {
        Bundle bundle = null;
        try {
            bundle = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // RESPONSE_CODE 0 is the billing API's success value; with a null bundle or any other code
        // nothing is consumed.
        if (bundle != null && bundle.getInt("RESPONSE_CODE") == 0) {
            ArrayList<String> ownedSkus = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

            // The loop follows the purchase data list; ownedSkus is indexed in parallel when
            // present.
            for (int i = 0;i<purchaseDataList.size();i++){
                String purchaseData = purchaseDataList.get(i);
                String token = null;
                try {
                    JSONObject object = new JSONObject(purchaseData);
                    token = object.getString("purchaseToken");
                    String sku = null;
                    if(ownedSkus != null){
                        sku = ownedSkus.get(i);
                    }
                    consumeItem(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The consume binder call runs on a new thread per token; a RemoteException is only printed.
     */
    private void consumeItem(final String token) {
        Thread consumeItemThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mService.consumePurchase(3, mContext.getPackageName(), token);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        consumeItemThread.start();
    }

    public void googleBuyIntent(String itemId,String payload,String amount,String currency) {
        this.payLoad = payload;
        this.amount = amount;
        this.currency = currency;
        // Rechecks that exactly one billing service resolves before any billing call.
        if (getExplicitIntent(mContext, mIntent) == null) {
            ToastUtil.getInstance(mContext).showToast("You dont have google play services installed, or you have to update it");
        } else {
            // Consuming owned items lets the same product be bought again.
            getOwnedItem();
            Bundle buyIntentBundle = null;
            try {
                buyIntentBundle = mService.getBuyIntent(3,mContext.getPackageName(),
                        itemId, "inapp", payload);
                // A non-zero code is reported to the view, but the bundle is still checked for a
                // pending intent afterwards.
                int code = buyIntentBundle.getInt("RESPONSE_CODE");
                if (code != 0) {
                    showResponseCode(code);
                }
                // The purchase screen is launched only if BUY_INTENT is present; mContext must be
                // an Activity for this cast.
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                if (pendingIntent != null) {
                    ((Activity) mContext).startIntentSenderForResult(pendingIntent.getIntentSender(),
                            1001, new Intent(), 0, 0, 0);

                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the arguments for retries before anything else.
     */
    public void googleResult(String payChannelId,String purchase,String key) {
        this.key = key;
        mPurchase = purchase;
        mPayChannelId = payChannelId;
        // The record is stored first so it remains if the server notice fails; gpNoticeOnNext
        // deletes it on success.
        GPInfo info = new GPInfo(purchase,key,payLoad,payChannelId);
        GPDao.getInstance(mContext).insertInfo(info);
        try {
            JSONObject object = new JSONObject(purchase);
            String token = object.getString("purchaseToken");
            consumeItem(token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reports status 0 with an empty message, using the amount and currency saved by
        // googleBuyIntent.
        PayResult mPayResult = new PayResult(0,"",amount,currency);
        RxBus.getInstance().post(mPayResult);
        // The view is told of success right after the notice is sent, without waiting for the
        // server reply.
        gpNotice(payChannelId,purchase,key);
        mIPayView.onPaySuccess();
    }

    /**
     * Cancels the unfinished notice held in httpSubscriber before sending this one.
     */
    public void gpNotice(String payChannelId,String purchase,String key) {
        /**
         * 注意：因为第二次网络请求会在第一次请求没有结束的情况下执行， 如果上一次网络请求没有结束的情况下，
         * 取消第一次订阅，开启第二次订阅
         */
        if (httpSubscriber != null) {
            httpSubscriber.unSubscribe();
        }
        httpSubscriber = new HttpSubscriber(gpNoticeOnNext);
        Map<String, String> map = new HashMap<>();
        // The purchase JSON goes under the payload key, with its signature and channel id beside
        // it.
        map.put(UrlBuilder.payload, purchase);
        map.put(UrlBuilder.signature, key);
        map.put(UrlBuilder.paychannelid, payChannelId);
        HttpMethod.getInstance().gpNotice(httpSubscriber, map, "/notice/gp");
    }

    /**
     * Sends a stored purchase again, with its own signature; it is deleted once the server
     * accepts it.
     */
    public void gpNotice(GPInfo info) {
        // Loading the fields first makes the delete on success and any retries apply to this
        // stored record.
        payLoad = info.getOrder();
        mPayChannelId = info.getChannelId();
        mPurchase = info.getPurchase();
        key = info.getSignature();
        gpNotice(mPayChannelId, mPurchase, key);
    }

    /**
     * Returns null unless exactly one service matches, in which case it returns a copy of the
     * intent pointed at that service's package and class.
     */
    private Intent getExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    /**
     * Unbinds only when the earlier bindService call succeeded.
     */
    public void unBindService() {
        if (mServiceConn != null) {
            if (isBindService) {
                mContext.unbindService(mServiceConn);
            }
        }
    }
}
