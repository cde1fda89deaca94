/*
 * Hosts one of three account screens (login, change password or account binding), chosen by the
 * "intentType" extra against the TO_* constants, inside a background layout whose id is found by
 * name. Back closes the activity only while the login fragment is present and visible. Destroying
 * the activity asks Loopin to show its setting dialog again.
 */
package com.selbeno.loopinkit.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.RelativeLayout;

import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.view.fragment.BindAccountFragment;
import com.selbeno.loopinkit.view.fragment.ChangePwdFragment;
import com.selbeno.loopinkit.view.fragment.LoginFragment;

public class LoginActivity extends BaseActivity {
  /**
   * Hides BaseActivity.mContext; both are set to this activity in onCreate.
   */
  private Context mContext;
  public RelativeLayout ll_login_background;
  int ll_bg_id;
  LoginFragment mLoginFragment;
  private boolean isSave = false;
  private int intentType;
  public static final int TO_LOGIN_FRAGMENT = 1001;
  public static final int TO_CHANGE_PWD_FRAGMENT = 1002;
  public static final int TO_BIND_ACC_FRAGMENT = 1003;
  FragmentManager fragmentManager;

  private void hideFragment() {
    getSupportFragmentManager().beginTransaction().hide(mLoginFragment).commit();
  }

  private void init(Bundle savedInstanceState) {
    // Any other value, including the default 0, leaves the container empty.
    intentType = getIntent().getIntExtra("intentType", 0);
    if (intentType == TO_LOGIN_FRAGMENT) {
      toFragment(new LoginFragment(),LoginFragment.class.getName());
    } else if (intentType == TO_CHANGE_PWD_FRAGMENT) {
      toFragment(new ChangePwdFragment(),ChangePwdFragment.class.getName());
    }else if (intentType == TO_BIND_ACC_FRAGMENT) {
      toFragment(new BindAccountFragment(),BindAccountFragment.class.getName());
    }
  }

  private void saveFragment(Bundle savedInstanceState) {
    fragmentManager = getSupportFragmentManager();
    // A fresh start adds the new login fragment to ll_bg_id under its class-name tag; a recreated
    // activity instead takes the instance stored by onSaveInstanceState.
    mLoginFragment = (LoginFragment) Fragment.instantiate(this, LoginFragment.class.getName());
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(ll_bg_id, mLoginFragment, LoginFragment.class.getName())
          .commit();
    } else {
      mLoginFragment = (LoginFragment) getSupportFragmentManager().
          getFragment(savedInstanceState, LoginFragment.class.getName());
    }

    hideFragment();
    getSupportFragmentManager().beginTransaction().show(mLoginFragment).commit();
    isSave = true;
  }

  private void toFragment(Fragment fragment, String tag) {
    fragmentManager = getSupportFragmentManager();
    // Tags are class names, so an existing tag leads to a show transaction for the passed fragment
    // rather than a replace.
    if (fragmentManager.findFragmentByTag(tag) != null) {
      fragmentManager.beginTransaction().show(fragment).commit();
    } else {
      fragmentManager.beginTransaction().replace(ll_bg_id, fragment,tag).commit();
    }
  }

  @Override public void onBackPressed() {
    // Back never reaches super; the activity finishes only when the login fragment exists and is
    // not hidden, and otherwise the press does nothing.
    isSave=false;
    if (fragmentManager.findFragmentByTag(LoginFragment.class.getName()) == null) {

    } else if (!fragmentManager.findFragmentByTag(LoginFragment.class.getName()).isHidden()) {
      finish();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    setContentView(mContext.getResources()
        .getIdentifier("loopin_activity_login", "layout", mContext.getPackageName()));
    ll_bg_id = mContext.getResources()
        .getIdentifier("ll_login_background", "id", mContext.getPackageName());
    ll_login_background = (RelativeLayout) findViewById(ll_bg_id);
    // Alpha 170 of 255 makes the background about two-thirds opaque; mutate keeps the change from
    // reaching other users of the same drawable.
    ll_login_background.getBackground().mutate().setAlpha(170);
    init(savedInstanceState);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    Loopin.getInstance().hideToshowSettingDialog();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    // Written before super so it is part of the saved state; the login fragment is stored under
    // its class-name tag only when one was made.
    outState.putBoolean("isSave", isSave);
    super.onSaveInstanceState(outState);
    if (mLoginFragment != null) {
      getSupportFragmentManager().putFragment(outState, LoginFragment.class.getName(), mLoginFragment);
    }
  }
}
