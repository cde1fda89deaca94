/*
 * Holds back a newly loaded frame in an MWebView until it has finished loading. onFrameStarted
 * shows the progress bar and calls keepPrePage, which freezes painting. onFrameFinished calls
 * showNewPage, which posts a delayed message; the anonymous handler then runs doShowNewPage to
 * resume painting and hide the progress bar or the background cover. Painting is read and set by
 * reflection on the MWebView given to setMWebView. Until that view is set, those calls only print
 * a stack trace. After destroy, queued messages still arrive but are dropped.
 */
package com.selbeno.loopinkit.utils;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.reflect.Method;

/**
 * Shows a new page only after its frame finishes. Until then it freezes painting and can cover the
 * view with a screenshot. loadGeneration counts load generations so that stale delayed messages
 * are ignored.
 */
public class MWebViewClient extends WebViewClient {
    private static final String TAG = MWebViewClient.class.getSimpleName();
    private static final int UI_MSG_HIDE_SCREEN_SHOT = 0x01;
    private static final int UI_MSG_SHOW_NEW_PAGE = 0x02;

    /**
     * Cleared by destroy, and only the constructor sets it; the handler checks it before acting on
     * any message.
     */
    private boolean initend = true;
    private MWebView wv = null;
    private String currentUrl = null;
    private String errorUrl = null;

    private ProgressBar progressBar = null;
    private ImageView backgroundView = null;

    /**
     * Both keepPrePage and showNewPage increment this. A show message acts only if its arg1 still
     * equals it. For example, a finish posts generation 3, a new frame start raises it to 4, and
     * message 3 is then ignored.
     */
    private int loadGeneration = 1;

    private MWebChromeClientHandler clientHandler = new MWebChromeClientHandler() {

        @Override
        public void handleMessage(Message msg) {
            // A pending reveal dropped here leaves painting frozen.
            if (!initend) {
                Log.w(TAG, "web view client has destroyed!");
                return;
            }

            switch (msg.what) {
                case UI_MSG_HIDE_SCREEN_SHOT:
                    hideScreenShot();
                    break;
                case UI_MSG_SHOW_NEW_PAGE:
                    doShowNewPage(msg.arg1);
                    break;
            }
        }
    };

    public MWebViewClient() {
        initend = true;
    }

    /**
     * Any reflection failure, including a null wv, is printed and reported as false.
     */
    private boolean canPaint() {
        Boolean ret = false;

        try {
            Class nclass = wv.getClass();
            Method setMethod = nclass.getMethod("canPaintNow");
            ret = (Boolean) setMethod.invoke(wv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }


    final synchronized void doShowNewPage(int no) {
        // A later frame start or finish has happened since this message was posted.
        if (loadGeneration != no) return;

        boolean needHideBG = true;

        if (backgroundView != null && backgroundView.getVisibility() == View.VISIBLE) {
            // the background view hides itself and the progress bar after a delay
            needHideBG = false;
            // Painting resumes right below, while the screenshot cover stays up for another 500
            // ms.
            if (clientHandler != null) {
                Message msg = Message.obtain(clientHandler, UI_MSG_HIDE_SCREEN_SHOT, 0, 0);
                clientHandler.sendMessageDelayed(msg, 500);
            }
        }

        if (needHideBG) {
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
        // Runs in both branches, undoing the freeze set by keepPrePage.
        setCanPaint(true);
    }

    final synchronized void hideScreenShot() {
        Log.i(TAG, "doHideScreenShot");

        if (backgroundView != null) {
            backgroundView.setVisibility(View.INVISIBLE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Calls setCanPaintNow(boolean) on the view by reflection. On failure the stack trace is
     * printed and the view's paint state is left as it was.
     */
    private void setCanPaint(boolean ret) {

        try {
            Log.i(TAG, "set can paint = " + ret);
            Class nclass = wv.getClass();
            Method setMethod = nclass.getMethod("setCanPaintNow", boolean.class);
            setMethod.invoke(wv, ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        initend = false;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public String getErrorUrl() {
        return errorUrl;
    }


    /**
     * The url is unused. Raising the generation cancels any pending reveal, and freezing paint
     * keeps the previous page on screen.
     */
    public void keepPrePage(String url) {
        loadGeneration++;

        setCanPaint(false);
    }

    /**
     * A null url is ignored, so currentUrl only changes when a reveal is also scheduled.
     */
    public void onFrameFinished(WebView view, String url) {
        Log.i(TAG, "onFrameFinished " + url);
        if (url != null) {
            showNewPage(url);
            currentUrl = url;
        }
    }

    public void onFrameStarted(WebView view, String url) {
        Log.i(TAG, "onFrameStarted " + url);

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (url != null) {
            keepPrePage(url);
        }
    }

    public void onLoadResource(WebView view, String url) {
    }

    public void onPageFinished(WebView view, String url) {
        Log.i(TAG, "onPageFinished " + url);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.i(TAG, "onPageStarted " + url);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.e(TAG, "load url error = " + failingUrl);
    }

    /**
     * Every certificate error cancels the load.
     */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError err) {
        handler.cancel();
    }

    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        Log.e(TAG, "onUnhandledKeyEvent " + event.getKeyCode() + ", " + event.getAction());
        if (event.getAction() != KeyEvent.ACTION_DOWN) {

        }
    }

    /**
     * While painting is frozen, this shows the cover; the next accepted reveal hides it through
     * the 500 ms path in doShowNewPage.
     */
    public synchronized void resolutionChanged() {

        if (!canPaint() && backgroundView != null) {
            if (this.backgroundView.getVisibility() != View.VISIBLE) {
                Log.i(TAG, "resolution changed, show background view!");
                this.backgroundView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Passing null hides the current cover before dropping it, so it is not left over the page.
     */
    public synchronized void setBackgroundView(ImageView imageView) {
        if (imageView == null && backgroundView != null) {
            Log.i(TAG, "show background view!");
            backgroundView.setVisibility(View.INVISIBLE);
        }
        backgroundView = imageView;
    }

    public void setErrorUrl(String url) {
        errorUrl = url;
    }

    public void setMWebView(MWebView wv) {
        this.wv = wv;
    }

    /**
     * Like setBackgroundView, passing null hides the old bar first.
     */
    public synchronized void setProgressBar(ProgressBar progressBar) {

        if (progressBar == null && this.progressBar != null) {
            this.progressBar.setVisibility(View.INVISIBLE);
        }
        this.progressBar = progressBar;
    }

    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return false;
    }

    /**
     * Every navigation goes to openUrl, and returning true stops the WebView's own load. If
     * openUrl throws, nothing loads.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try{
            wv.openUrl(url);
        } catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }


    /**
     * Only the last finish in a burst reaches the handler with a matching generation, because each
     * finish bumps it and waits 200 ms.
     */
    public void showNewPage(String url) {

        if (clientHandler != null) {
            loadGeneration++;
            Message msg = Message.obtain(clientHandler, UI_MSG_SHOW_NEW_PAGE, loadGeneration, 0);
            clientHandler.sendMessageDelayed(msg, 200);
        }
    }

}
