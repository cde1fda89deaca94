/*
 * Demo screen for the kit. It initialises Loopin on create and stops the SDK on destroy. Its two
 * buttons open the login fragment or start a test payment, whose result is logged and shown as a
 * toast.
 */
package com.selbeno.loopinkit.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.R;
import com.selbeno.loopinkit.interfaces.OnLoginListener;
import com.selbeno.loopinkit.interfaces.PayCallback;
import com.selbeno.loopinkit.model.bean.PayResult;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.ToastUtil;

public class MainActivity extends BaseActivity implements View.OnClickListener,OnLoginListener {

  /**
   * Separate from BaseActivity.mContext; holds this activity for the payment call and its callback
   * toast.
   */
  Context mContext;
  Button btnMakePayment;
  Button btnMakeLogin;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.loopin_activity_main);
    mContext = this;
    Loopin.getInstance().init(this);

    btnMakeLogin = (Button)findViewById(R.id.btn_make_login);
    btnMakePayment = (Button)findViewById(R.id.button_payment);

    btnMakeLogin.setOnClickListener(this);
    btnMakePayment.setOnClickListener(this);

  }

  @Override protected void onDestroy() {
    super.onDestroy();
    Loopin.getInstance().stopSDK();
  }



  @Override public void onClick(View v) {
    int viewId = v.getId();
    if (viewId == R.id.btn_make_login) {
      Loopin.getInstance().showLoginFragment(this);
    } else if (viewId == R.id.button_payment) {
      // The current time in milliseconds, as a string, fills both the first and third arguments,
      // so each tap sends fresh values; "1" is passed between them.
      Loopin.getInstance().makePayment(mContext,System.currentTimeMillis()+"","1",System.currentTimeMillis()+"", new PayCallback() {
        @Override public void onPayResult(PayResult payResult) {
          Log.i("LoopinDemo", "pay result " + payResult.getCode());
          ToastUtil.getInstance(mContext).showToast("pay result "+payResult.getCode()+payResult.getDesc());
        }
      });
    }
  }

  /**
   * Both login outcomes are only logged: failure through LLogger, success through android Log.
   */
  @Override public void onLoginFail(int code, String msg) {
    LLogger.i("login fail:"+code+","+msg);
  }

  @Override public void onLoginSuccess(String loginInfo) {
    Log.i("LoopinDemo", "onLoginListener: "+loginInfo);
  }

}
