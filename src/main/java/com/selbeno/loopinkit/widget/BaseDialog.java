/*
 * Base Dialog that carries a request id, a display text and an arbitrary user-data object for its
 * subclasses to use. Every update overload that takes an int pre stores it as requestId, and
 * update(String) does nothing here, so subclasses override these overloads to change what they
 * show. A static helper inflates a layout into any Dialog, centres its window and sizes it: the
 * width comes from progress_dialog_width and the height comes from the visibility flag.
 */
package com.selbeno.loopinkit.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selbeno.loopinkit.R;

public class BaseDialog extends Dialog {
    protected int requestId;
    protected String showText;
    protected Object userdata;
    protected Context context;

    /**
     * Uses R.style.Dialog as the theme; when it returns, requestId holds the passed value and
     * showText is empty.
     */
    protected BaseDialog(Context context, int requestId) {
        this(context, R.style.Dialog, requestId);
        this.requestId = -1;
        this.showText = "";
        this.context = context;
        this.requestId = requestId;
    }

    protected BaseDialog(Context context, int theme, int requestId) {
        super(context, theme);
        this.requestId = -1;
        this.showText = "";
        this.context = context;
        this.requestId = requestId;
    }

    /**
     * Height rule: visibility 0 wraps content; any other value treats height as a dimension
     * resource id.
     */
    public static View initBaseDialog(Dialog dialog, Context context, int layout, int height, int visibility) {
        // Inflating with a null parent drops the root's own layout params, so only the window size
        // set below decides the dialog size.
        View view = LayoutInflater.from(context).inflate(layout, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // getDimension yields float pixels and the cast truncates, e.g. 280.7 becomes 280.
        lp.width = (int) context.getResources().getDimension(R.dimen.progress_dialog_width);
        if (visibility == 0) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            // Here height is read as a dimension resource id, not as pixels; e.g. visibility 8
            // with R.dimen.x gives that dimension's pixel value.
            lp.height = (int) context.getResources().getDimension(height);
        }
        // Writes the edited params back so the window takes the new gravity-centred size.
        window.setAttributes(lp);
        return view;
    }

    public int getRequestId() {
        return this.requestId;
    }

    public Object getUserdata() {
        return this.userdata;
    }

    public void setUserdata(Object userdata) {
        this.userdata = userdata;
    }

    public void update(String show) {
    }

    public void update(String text, int pre) {
        this.requestId = pre;
    }

    public void update(String text, int pre, String uuid) {
        this.requestId = pre;
    }

    public void update(int type, int pre) {
        this.requestId = pre;
    }

    public void update(int type, int pre, String uuid) {
        this.requestId = pre;
    }
}
