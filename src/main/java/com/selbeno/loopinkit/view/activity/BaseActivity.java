/*
 * Base for the kit's activities. Each instance registers itself with TaskMgt under its simple
 * class name when constructed, and removes itself when destroyed. On destroy it also reports how
 * long it stayed since the last resume as a "user.staytime" point through DataReportPresenter.
 */
package com.selbeno.loopinkit.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.presenter.DataReportPresenter;
import com.selbeno.loopinkit.utils.TaskMgt;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends FragmentActivity {
  /**
   * Reset on every onResume, so the reported stay covers only the last resumed stretch, not the
   * whole lifetime.
   */
  private long resumeTime;
  public Context mContext;

  public BaseActivity() {
    TaskMgt.getInstance().add(getClass().getSimpleName(), this);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
  }

  @Override protected void onDestroy() {
    // Whole seconds since the last resume; for example, 65400 ms gives 65.0.
    float stayTime = (System.currentTimeMillis() - resumeTime) / 1000;
    DataReportPresenter reportPresenter = new DataReportPresenter();
    String sid =
        UserDao.getInstance().getUser() != null ? UserDao.getInstance().getUser().getUid() : "";
    Map<String, String> map = new HashMap<>();
    map.put(UrlBuilder.point, "user.staytime");
    map.put(UrlBuilder.staytime, String.valueOf(stayTime));
    reportPresenter.reportPublic(map);
    TaskMgt.getInstance().remove(this);
    super.onDestroy();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onResume() {
    resumeTime = System.currentTimeMillis();
    super.onResume();
  }

  @Override protected void onStart() {
    super.onStart();

  }

  @Override protected void onStop() {
    super.onStop();
  }
}
