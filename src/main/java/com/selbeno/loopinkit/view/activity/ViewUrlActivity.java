/*
 * Displays the page named by the "resultUrl" intent extra in an MWebView and passes payment and
 * login outcomes from that page back into the app. A payment outcome arrives in one of two ways:
 * the page navigates to a URL containing "webpay/notification", or page script calls the
 * "jsObject" bridge. Both paths end in webPayResult, which posts a PayResult carrying the intent's
 * amount and currency on RxBus. An access token handed to the bridge goes to FacebookPresenter,
 * whose success callback records AppsFlyer events, finishes this activity and shows the settings
 * dialog. The web client writes pageUrl at each page start, and each bridge call reads it to
 * reject pages whose scheme and authority differ from url.
 */
package com.selbeno.loopinkit.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.appsflyer.AppsFlyerLib;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.LoopinUser;
import com.selbeno.loopinkit.model.bean.PayResult;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.presenter.FacebookPresenter;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.MWebChromeClient;
import com.selbeno.loopinkit.utils.MWebView;
import com.selbeno.loopinkit.utils.MWebViewClient;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.TaskMgt;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.utils.Utils;
import com.selbeno.loopinkit.view.interfaces.ILoginOrRegView;

import java.util.HashMap;
import java.util.Map;

public class ViewUrlActivity extends BaseActivity implements View.OnClickListener, ILoginOrRegView<LoopinUser> {

    public MWebView mWebView;
    public ImageButton ibBack;

    /**
     * The activity itself, set first in onCreate; analytics, toasts, the web view and the bridge
     * all use it.
     */
    Context mContext;
    /**
     * Taken from the "resultUrl" extra. It is loaded once and is the reference origin for
     * fromLoadedOrigin; when the extra is absent it is null and no page is loaded.
     */
    private String url;
    /**
     * Taken from the intent and copied unchanged, together with currency, into every PayResult
     * this activity posts.
     */
    private String amount;
    private String currency;
    /**
     * Created in initWebView with this activity as its view, so a token sent through the bridge
     * comes back through loginOrRegisterSuccess.
     */
    FacebookPresenter facebookPresenter;
    /**
     * The page now showing. Only a page of the loaded url's origin may call the bridge.
     */
    private volatile String pageUrl;

    /**
     * AppsFlyerLib-facebook account
     */
    private void appsflyerFacebookRegister() {
        // The same value map goes with two events, a registration-method event and the standard
        // completion event; it is sent only for a first login.
        Map<String, Object> eventValue = new HashMap();
        eventValue.put("af_registration_method", "FB_Reg");
        AppsFlyerLib.getInstance().trackEvent(mContext, "FB_Reg", eventValue);
        AppsFlyerLib.getInstance().trackEvent(mContext, "af_complete_registration", eventValue);
    }

    /**
     * Appsflyerlib Auth account
     *
     * @param uid
     */
    private void appsflyerLogin(String uid) {
        Map<String, Object> eventValue = new HashMap();
        // The user id string becomes the content id of the login event.
        eventValue.put("af_content_id", uid);
        eventValue.put("af_content_type", "in_app_login");
        AppsFlyerLib.getInstance().trackEvent(mContext, "af_login", eventValue);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        facebookPresenter = new FacebookPresenter(this);
        mWebView.setContext(mContext);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        // Every load goes to the network rather than using cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Page script reaches this object as window.jsObject; each bridge method that acts does
        // its own origin check.
        mWebView.addJavascriptInterface(new JsInteraction(mContext), "jsObject");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);// 自適應螢幕
        webSettings.setUseWideViewPort(true);
        MWebChromeClient chromeClient = new MWebChromeClient();
        chromeClient.setActivity(this);
        mWebView.setWebChromeClient(chromeClient);
        mWebView.setWebViewClient(new MWebViewClient(){
            @Override
            public void onPageFinished(WebView webView, String url) {
                // Activity.isDestroyed exists only from API 17; with the strict > test the
                // progress dialog is shown and hidden only on API 18 and later, and never after
                // the activity is destroyed.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!ViewUrlActivity.this.isDestroyed()) {
                        Loopin.getInstance().hideProgressDialog();
                    }
                }

                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                // Updated before anything else, so bridge calls made during this load are checked
                // against the page now loading, not the previous one.
                pageUrl = url;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!ViewUrlActivity.this.isDestroyed()) {
                        Loopin.getInstance().showProgressDialog(mContext, false, "");
                    }
                }
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean override = false;
                Log.i("loopin_web", "OverrideUrl url: " + url);
                // Example: "...webpay/notification?code=200&msg=Done" gives code "200", so result
                // is 0; webPayResult posts it, the decoded msg is shown as a toast and the
                // activity finishes.
                if (url.contains("webpay/notification")) {
                    Map<String, String> stringStringMap = UrlBuilder.getUrlParams(url.split("[?]")[1]);
                    String msg = Utils.decodeString(stringStringMap.get("msg"));
                    // code 200 maps to 0, anything else to -1
                    int result = -1;
                    if (stringStringMap.containsKey("code")) {
                        if (null != stringStringMap.get("code")) {
                            result = Integer.parseInt(stringStringMap.get("code")) == 200 ? 0 : -1;
                        }
                    }
                    webPayResult(result, msg);

                    ToastUtil.getInstance(mContext).showToast(msg);
                    finish();
                }
                // "sms" URLs go to the system messaging app through ACTION_SENDTO and are
                // consumed. Every other URL, the notification URL included, is left to
                // MWebViewClient's decision.
                if (url.startsWith("sms")) {
                    Uri smsUri = Uri.parse(url);
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                    ViewUrlActivity.this.startActivity(sendIntent);
                    override = true;
                } else {
                    override = super.shouldOverrideUrlLoading(view, url);
                }
                return override;
            }
        });

        // With no url nothing loads, pageUrl stays null and fromLoadedOrigin rejects every bridge
        // call.
        if (!TextUtils.isEmpty(url)) {
            pageUrl = url;
            mWebView.loadUrl(url);
        }
    }

    /**
     * A result of -1 keeps the activity open; any other code, such as 0, finishes it. Either way a
     * PayResult is then posted on RxBus, because finish only schedules the close.
     */
    final void webPayResult(int resultCode, String string) {
        if (resultCode != -1) {
            finish();
        }

        PayResult payResult = new PayResult(resultCode, string, amount, currency);
        RxBus.getInstance().post(payResult);
    }

    /**
     * Compares the scheme and the authority (host plus any user info and port) of the page now
     * showing with those of url; a null pageUrl fails. Example: the same scheme and host on a
     * different port differ in authority and fail.
     */
    private boolean fromLoadedOrigin() {
        String shown = pageUrl;
        if (shown == null) {
            return false;
        }
        Uri page = Uri.parse(shown);
        Uri loaded = Uri.parse(url);
        return TextUtils.equals(page.getScheme(), loaded.getScheme())
                && TextUtils.equals(page.getAuthority(), loaded.getAuthority());
    }

    /**
     * Takes a whole URL, cuts it at the first "?" and splits the query on "&" and "=". Example:
     * "p?x=1&y=&z=a=b" gives only {x=1}, because "y=" yields one part and "z=a=b" three, and both
     * are dropped. Values are not decoded; null or empty input gives an empty map.
     */
    public Map<String, String> getUrlParams(String param) {
        Map<String, String> map = new HashMap<String, String>(0);
        if (TextUtils.isEmpty(param)) {
            return map;
        }
        String[] params = param.split("[?]")[1].split("&");
        for (int i = 0; i < params.length; i++) {
            String[] p = params[i].split("=");
            if (p.length == 2) {
                map.put(p[0], p[1]);
            }
        }
        return map;
    }

    @Override
    public void onClick(View v) {
        // Resource ids are resolved by name at runtime, so the button is matched by name and not
        // through an R constant.
        if (v.getId() == ResourceUtils.getId(mContext, "loopin_webview_btn_return")) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set first; the lookups below and initWebView read it.
        mContext = this;

        // The layout and view ids are resolved by name through getIdentifier.
        setContentView(getResources().getIdentifier("loopin_activity_webview",
                "layout", mContext.getPackageName()));

        // The extras are read before initWebView, which loads url and builds the web client that
        // uses them.
        url = getIntent().getStringExtra("resultUrl");
        amount = getIntent().getStringExtra("amount");
        currency = getIntent().getStringExtra("currency");
        mWebView = (MWebView) findViewById(getResources().getIdentifier("loopin_webView",
                "id", mContext.getPackageName()));
        ibBack = (ImageButton) findViewById(getResources().getIdentifier("loopin_webview_btn_return",
                "id", mContext.getPackageName()));
        ibBack.setOnClickListener(this);

        initWebView();
    }

    @Override
    protected void onDestroy() {
        // The web view is released before the superclass teardown; setting it to null makes
        // onKeyDown fall back to default handling afterwards.
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyDown = false;
        // Back first steps through the web history; only when there is no earlier page does the
        // key close the activity through the default handling.
        if (mWebView != null && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            keyDown = true;
        } else {
            keyDown = super.onKeyDown(keyCode, event);
        }
        return keyDown;
    }

    @Override //ILoginOrRegView
    public String getUserAccount() {
        return null;
    }

    @Override //ILoginOrRegView
    public String getUserPwd() {
        return null;
    }

    @Override //ILoginOrRegView
    public void onRequestStart() {

    }

    @Override //ILoginOrRegView
    public void loginOrRegisterSuccess(LoopinUser userInfo) {
        // The string resource is found by name and shown as the success toast. Then any activity
        // held in TaskMgt as "LoginActivity" is finished.
        int loginSuccess = mContext.getResources().getIdentifier("facebook_login_success", "string", mContext.getPackageName());
        ToastUtil.getInstance(mContext).showToast(loginSuccess);
        TaskMgt.getInstance().finish("LoginActivity");
        // The registration events are recorded only on a first login; the login event is recorded
        // every time.
        if (userInfo.isFirst_login()) {
            appsflyerFacebookRegister();
        }
        // Appending "" turns the id into a string whatever its type.
        String uid = userInfo.getUser().getUid() + "";
        appsflyerLogin(uid);

        // This activity finishes before the settings dialog is requested from Loopin.
        finish();
        Loopin.getInstance().showSettingDialog();
    }

    @Override //ILoginOrRegView
    public void onRequestError(Throwable e) {

    }

    /**
     * Page script calls these methods on a WebView background thread, which is why pageUrl is
     * volatile. Each method that acts first requires fromLoadedOrigin to pass and otherwise
     * returns silently; facebookAuthFailure does nothing.
     */
    public class JsInteraction {

        private Context mContext;

        public JsInteraction(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void codaPayReturn(String result, String msg) {
            // The log line comes before the origin check, so rejected calls are still logged.
            LLogger.i("coda: " + result + "," + msg);
            if (!fromLoadedOrigin()) {
                return;
            }
            // result is parsed as a decimal int. For example, "0" posts success and finishes, and
            // "-1" posts failure and keeps the page open.
            ViewUrlActivity.this.webPayResult(Integer.parseInt(result), msg);
        }

        @JavascriptInterface
        public void facebookAuthFailure(String msg) {
        }

        @JavascriptInterface
        public void fbAccessToken(String accessToken) {
            // The token is forwarded only when the presenter exists and the page passes the origin
            // check; the outcome comes back through loginOrRegisterSuccess.
            if (ViewUrlActivity.this.facebookPresenter != null && fromLoadedOrigin()) {
                ViewUrlActivity.this.facebookPresenter.facebookLogin(mContext, accessToken);
            }
        }

        @JavascriptInterface
        public void nhantienBankReturn(String result, String msg) {
            if (!fromLoadedOrigin()) {
                return;
            }
            // Same handling as codaPayReturn: a decimal result string goes to webPayResult.
            ViewUrlActivity.this.webPayResult(Integer.parseInt(result), msg);
        }
    }
}
