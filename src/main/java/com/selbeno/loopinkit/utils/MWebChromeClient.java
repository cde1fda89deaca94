/*
 * WebChromeClient that shows page JavaScript alert, confirm and prompt calls as native dialogs,
 * feeds load progress into an optional ProgressBar and records console messages. setActivity must
 * be called before any dialog callback, because each builder and the prompt's EditText are created
 * from that activity. Titles come from the setters and are null until set. Console messages are
 * logged, and up to 20 are kept for callers to read through getJSErrorInfos and reset with
 * clearJSErrorInfos.
 */
package com.selbeno.loopinkit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class MWebChromeClient extends WebChromeClient
{
    private static final String TAG = MWebChromeClient.class.getSimpleName();

    /**
     * Messages past this count are still logged but no longer stored until the list is cleared.
     */
    private static final int MAX_JS_ERROR_MSG_COUNT = 20;
    private Activity activity = null;
    private ProgressBar progressBar = null;
    private String alertTitle = null;
    private String confirmTitle = null;
    private String promptTitle = null;

    /**
     * getJSErrorInfos returns this list itself, not a copy, so callers see later additions and
     * clears.
     */
    private List<String> javaScriptErrorInfos = null;

    public MWebChromeClient()
    {
        super();

        javaScriptErrorInfos = new ArrayList<>();
    }

    public void clearJSErrorInfos()
    {
        if (javaScriptErrorInfos != null)
        {
            javaScriptErrorInfos.clear();
        }
    }

    public List<String> getJSErrorInfos()
    {
        return javaScriptErrorInfos;
    }

    /**
     * Every console message, whatever its level, is logged as a JS error; returning true marks it
     * as handled.
     */
    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
    {
        String errorMsg =
                new StringBuilder(consoleMessage.message())
                        .append(" at ")
                        .append(consoleMessage.sourceId())
                        .append(" : ")
                        .append(consoleMessage.lineNumber())
                        .toString();
        Log.w(TAG, "JS_ERROR: " + errorMsg);

        if (javaScriptErrorInfos != null)
        {
            if (javaScriptErrorInfos.size() < MAX_JS_ERROR_MSG_COUNT)
            {
                javaScriptErrorInfos.add(errorMsg);
            }
        }

        return true;
    }

    /**
     * The dialog cannot be dismissed, so the script stays waiting until OK calls confirm;
     * returning true tells the WebView the dialog is handled here.
     */
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setTitle(alertTitle);
        dialog.setMessage(message);
        dialog.setPositiveButton("ok",
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();
                    }
                }
        );

        dialog.setCancelable(false);
        dialog.create();
        dialog.show();

        return true;
    }

    /**
     * OK confirms and Cancel cancels, giving the page true or false; the dialog cannot be
     * dismissed, so one of the two must be pressed.
     */
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setTitle(confirmTitle);
        dialog.setMessage(message);
        dialog.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();
                    }
                }
        );

        dialog.setNeutralButton(android.R.string.cancel,
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.cancel();
                    }
                }
        );

        dialog.setCancelable(false);
        dialog.create();
        dialog.show();

        return true;
    }

    /**
     * The input starts with the page's default value; OK returns its text, while Cancel and
     * back-dismissal both cancel, so the result is settled on every path.
     */
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              final JsPromptResult result)
    {
        final EditText inputText = new EditText(activity);
        inputText.setFocusable(true);

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        inputText.setText(defaultValue);
        dialog.setTitle(promptTitle);
        dialog.setMessage(message);
        dialog.setIcon (android.R.drawable.ic_dialog_info);
        dialog.setView(inputText);
        dialog.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.confirm(inputText.getText().toString());
                        }
                    }
        )
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                result.cancel();
                            }
                        }
                )
                .setOnCancelListener(
                        new DialogInterface.OnCancelListener()
                        {

                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                result.cancel();
                            }
                        }
                )
                .show();

        return true;
    }

    /**
     * Pushes each progress value into the bar when one is set; the log line reads "finish" at
     * every value, not only 100.
     */
    public void onProgressChanged(WebView view, int newProgress)
    {
        Log.i(TAG, "Progress finish " + newProgress + "%");
        if (progressBar != null)
        {
            progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    /**
     * Needed before any JavaScript dialog appears, since the builders use this activity.
     */
    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    public void setAlertTitle(String title)
    {
        alertTitle = title;
    }

    public void setConfirmTitle(String title)
    {
        confirmTitle = title;
    }

    public void setProgressBar(ProgressBar progressBar)
    {
        this.progressBar = progressBar;
    }

    public void setPromptTitle(String title)
    {
        promptTitle = title;
    }


}
