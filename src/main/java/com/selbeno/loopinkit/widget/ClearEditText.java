/*
 * EditText that shows a clear icon at its right edge while it has focus and holds text, and
 * empties itself when that icon is tapped. Setup takes the right compound drawable from XML, or
 * else a drawable looked up by name, hides it, and registers the view as its own focus and text
 * listener. The focus and text callbacks toggle the icon by setting or clearing the right compound
 * drawable. onTouchEvent uses that same slot to tell whether a tap could have hit the icon. It
 * also supplies a horizontal shake animation.
 */
package com.selbeno.loopinkit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.selbeno.loopinkit.utils.DeviceUtils;
import com.selbeno.loopinkit.utils.ResourceUtils;

public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
    private boolean hasFocus;
    private Context mContext;
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
        this.mContext = context;
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    private void init() {
        // Slot 2 of getCompoundDrawables is the right drawable; the left, top and bottom slots are
        // kept by setClearIconVisible.
        this.mClearDrawable = this.getCompoundDrawables()[2];
        if (this.mClearDrawable == null) {
            this.mClearDrawable = this.getResources().getDrawable(ResourceUtils.getDrawableId(this.mContext,"loopin_edit_clear"));
        }

        // setCompoundDrawables draws with the drawable's own bounds, so they must be set to the
        // intrinsic size or the icon has no area.
        this.mClearDrawable.setBounds(0, 0, this.mClearDrawable.getIntrinsicWidth(), this.mClearDrawable.getIntrinsicHeight());
        this.setClearIconVisible(false);
        this.setOnFocusChangeListener(this);
        this.addTextChangedListener(this);
        // Replaces any XML padding: 15dp converted to pixels on the left, and 20 raw pixels on the
        // right that stay outside the tap zone in onTouchEvent.
        this.setPadding(DeviceUtils.dip2px(this.getContext(), 15.0F), 0, 20, 0);
    }

    public static Animation shakeAnimation(int counts) {
        // CycleInterpolator outputs sin(2π·counts·t), so the view swings between -10 and +10 px;
        // with counts 5 over 1000 ms, each swing takes 200 ms.
        Animation translateAnimation = new TranslateAnimation(0.0F, 10.0F, 0.0F, 0.0F);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000L);
        return translateAnimation;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (this.hasFocus) {
            // On gaining focus the icon matches the current text, e.g. it appears at once if the
            // field already holds text.
            this.setClearIconVisible(this.getText().length() > 0);
        } else {
            this.setClearIconVisible(false);
        }

    }

    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Changes made while the field is unfocused, such as a setText call, leave the icon
        // hidden.
        if (this.hasFocus) {
            this.setClearIconVisible(s.length() > 0);
        }

    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? this.mClearDrawable : null;
        this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], right, this.getCompoundDrawables()[3]);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && this.getCompoundDrawables()[2] != null) {
            // The tap zone lies between the total right padding, which includes the drawable, and
            // the plain padding; e.g. width 600, totalPaddingRight 80 and paddingRight 20 clear
            // for x in 520–580.
            boolean touchable = event.getX() > this.getWidth() - this.getTotalPaddingRight() && event.getX() < this.getWidth() - this.getPaddingRight();
            if (touchable) {
                // Emptying the text fires onTextChanged, which hides the icon while the field is
                // focused.
                this.setText("");
            }
        }

        // The event still reaches EditText, so cursor and focus handling run even after a clear.
        return super.onTouchEvent(event);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
    }

    public void setShakeAnimation() {
        this.setAnimation(shakeAnimation(5));
    }
}
