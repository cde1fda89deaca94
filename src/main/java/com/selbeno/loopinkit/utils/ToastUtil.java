/*
 * Keeps one instance, created lazily under the class lock. Each non-null context passed to
 * getInstance replaces the stored one with its application context, and both showToast methods use
 * whichever context was stored last.
 */
package com.selbeno.loopinkit.utils;

import android.content.Context;
import android.widget.Toast;

import com.selbeno.loopinkit.Loopin;

/**
 * Shows short toasts on the application context; a null context keeps the one it had, or the
 * SDK's.
 */
public class ToastUtil {
    private static ToastUtil instance;
    private Context mContext;

    private ToastUtil() {
    }

    public static synchronized ToastUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ToastUtil();
        }
        if (context != null) {
            instance.mContext = context.getApplicationContext();
        } else if (instance.mContext == null) {
            // Uses the SDK's context only when no context has ever been stored.
            instance.mContext = Loopin.getContext().getApplicationContext();
        }
        return instance;
    }

    public void showToast(int resId) {
        // Looks up the string resource through the stored context before showing it.
        showToast(mContext.getString(resId));
    }

    public void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }
}
