/*
 * Progress dialog whose theme ("CustomDialog") and layout ("loopin_waiting_progress") are looked
 * up by name at runtime. update(String, int) sets the request id through the base class and keeps
 * the text in showText.
 */
package com.selbeno.loopinkit.widget;

import android.content.Context;
import android.os.Bundle;

import com.selbeno.loopinkit.utils.ResourceUtils;

public class LProgressDialog extends BaseDialog {
    private static volatile LProgressDialog defaultProgressDialog;
    private LProgressDialog progressDialog;
    private Context mContext;

    public LProgressDialog(Context context, int requestId) {
        super(context, ResourceUtils.getStyleId(context, "CustomDialog"), requestId);
        this.mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set in onCreate, so its views exist only once the dialog is first shown.
        this.setContentView(this.mContext.getResources().getIdentifier("loopin_waiting_progress", "layout", this.mContext.getPackageName()));
    }


    public void update(String text, int id) {
        super.update(text, id);
        this.showText = text;
    }


}
