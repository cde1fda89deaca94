/*
 * WebView subclass that keeps typed references to an installed MWebChromeClient or MWebViewClient
 * while still passing any client through to WebView. Setting an MWebViewClient also hands it this
 * view and copies its error URL. openUrl skips URLs containing about:blank, and setCookie wipes
 * all cookies before writing one JSESSIONID cookie built from fixed strings.
 */
package com.selbeno.loopinkit.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MWebView extends WebView
{
    private String TAG = MWebView.class.getSimpleName();

    /**
     * Null until an MWebViewClient is set; setting a client of another type leaves the previous
     * reference in place.
     */
    protected MWebViewClient webViewClient = null;
    protected MWebChromeClient webChromeClient = null;
    private Context context;

    /**
     * Copied once when the MWebViewClient is set, so later changes inside the client are not
     * reflected here.
     */
    private String error_url = null;

    public MWebView(Context context)
    {
        super(context);
    }

    public MWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MWebView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the URL only when "about:blank" appears nowhere in it; a null URL throws
     * NullPointerException.
     */
    public void openUrl(String url)
    {
        if (url.indexOf("about:blank") < 0)
            loadUrl(url);
    }


    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * 同步一下cookie
     */
    public void setCookie(Context context, String url) {
        // Any exception while syncing cookies is logged and swallowed, so callers get no failure
        // signal.
        try
        {
            Log.d("Sam: webView.syncCookie.url", url);
            final String JSESSIONID = "INPUT YOUR JSESSIONID STRING";
            final String domain = "INPUT YOUR DOMAIN STRING";
            final String path = "INPUT YOUR PATH STRING";

            // The sync manager is created before cookies are changed so the later sync call can
            // persist them.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Session and persistent cookies are all removed first, so after this call the cookie
            // set here is the only one written for the URL.
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();

            String oldCookie = cookieManager.getCookie(url);
            if (oldCookie != null)
                Log.d("Sam: webView.syncCookieOutter.oldCookie", oldCookie);

            String realmUrl = url;
            StringBuilder cookieValue = new StringBuilder();
            cookieValue.append(String.format("JSESSIONID=%s", JSESSIONID));
            cookieValue.append(String.format(";domain=%s", domain));
            cookieValue.append(String.format(";path=%s", path));

            cookieManager.setCookie(realmUrl, cookieValue.toString());
            CookieSyncManager.getInstance().sync();

            String newCookie = cookieManager.getCookie(url);
            if (newCookie != null)
                Log.d("Sam: webView.syncCookie.newCookie", newCookie);

        } catch (Exception e)
        {
            Log.e("Sam: webView.syncCookie failed", e.toString());
        }
    }

    /**
     * Keeps a typed reference only for MWebChromeClient, but every client, of any type, is still
     * installed on the WebView.
     */
    @Override
    public void setWebChromeClient(WebChromeClient client)
    {
        if (client instanceof MWebChromeClient)
        {
            webChromeClient = (MWebChromeClient) client;
        }
        else
        {
            Log.w (TAG, "not MWebChromeClient");
        }
        super.setWebChromeClient(client);
    }

    /**
     * An MWebViewClient is given this view and its error URL is copied; other client types are
     * only logged, yet every client is installed.
     */
    @Override
    public void setWebViewClient(WebViewClient client)
    {
        if (client instanceof MWebViewClient)
        {
            webViewClient = (MWebViewClient) client;
            webViewClient.setMWebView(this);
            error_url = webViewClient.getErrorUrl();
        }
        else
        {
            Log.w (TAG, "not MWebViewClient!!");
        }
        super.setWebViewClient(client);
    }


}
