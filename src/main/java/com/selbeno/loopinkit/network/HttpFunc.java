/*
 * Rx map step applied to each HTTP response from HttpMethod. It first stores the gap between the
 * local clock and the response's time on the saved user. On status 30007 it then logs that user
 * out and returns to the login screen. Any non-zero status ends in an ApiException, which reaches
 * the subscriber's onError; status 0 passes the result through unchanged.
 */
package com.selbeno.loopinkit.network;

import android.content.Intent;

import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.TaskMgt;
import com.selbeno.loopinkit.view.activity.LoginActivity;

import rx.functions.Func1;

public class HttpFunc implements Func1<HttpResult, Object> {
    @Override
    public Object call(HttpResult httpResult) {
        LLogger.i("httpResult: "+httpResult.toString());
        if (UserDao.getInstance().getUser() != null){
            long localTime=System.currentTimeMillis();
            // Local clock minus the response time: local 1500 and response 1000 store "500".
            long timeDiff=localTime-httpResult.getTime();

            DBUser user=UserDao.getInstance().getUser();
            user.setTimeDiff(String.valueOf(timeDiff));
            UserDao.getInstance().updateUser(user);
        }

        // Status 30007 marks the stored user as logged out, closes all tracked screens and opens
        // LoginActivity with intentType TO_LOGIN_FRAGMENT.
        if (httpResult.getStatus() == 30007 && UserDao.getInstance().getUser() != null){
            DBUser user=UserDao.getInstance().getUser();
            user.setIsLogin(false);
            UserDao.getInstance().updateUser(user);

            TaskMgt.getInstance().finishAll();
            Intent intent = new Intent(Loopin.getContext(), LoginActivity.class);
            intent.putExtra("intentType",LoginActivity.TO_LOGIN_FRAGMENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Loopin.getContext().startActivity(intent);
        }
        // Checked after the 30007 handling, so a logout still ends in an ApiException.
        if (httpResult.getStatus() != 0) {
            throw new ApiException(httpResult);
        }
        return httpResult;
    }
}
