/*
 * Migrates locally stored legacy accounts to the server. quickUpdate reads a JSON guest record
 * from a file in the host package and sends its userid and username; QuickUpdateListener then sets
 * isQuickUpdate and deletes the file when the server replies true. oldUserUpdate sends a legacy
 * user id kept in SecurePreferences, and OldUserUpdateListener passes the reply to dealSuccess,
 * which clears that id and inserts or updates the stored DBUser. getIsUpdate reports the flag,
 * which is set asynchronously, so a read made before the reply arrives returns false.
 */
package com.selbeno.loopinkit.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.bean.LoopinUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.utils.SecurePreferences;
import com.selbeno.loopinkit.utils.Utils;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuickUpdatePresenter extends MvpBasePresenter {
    /**
     * Each migration has its own subscriber so the two can run at the same time; each listener
     * unsubscribes only its own.
     */
    HttpSubscriber quickHttpSubscriber = null;
    HttpSubscriber oldHttpSubscriber = null;
    Context mContext;
    /**
     * Set to true at once when no guest record exists, or later on a true server reply; nothing
     * here resets it to false.
     */
    boolean isQuickUpdate = false;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private byte[] sKey;
    private SubscriberOnNextListener quickUpdateOnNext = new QuickUpdateListener(this);
    private SubscriberOnNextListener oldUserUpdateOnNext = new OldUserUpdateListener(this);

    public QuickUpdatePresenter(Context context) {
        mContext = context;
        preferences = new SecurePreferences(context);
        // One editor is created here and reused by dealSuccess for every commit.
        editor = preferences.edit();
    }

    public void quickUpdate() {
        try {

            // Any failure while reading or parsing, including a missing username or userid key,
            // which makes JSONObject.getString throw, is caught below; the flag then stays
            // unchanged and no request is sent.
            String guestUser = Utils.getStringFromOldFile(mContext.getPackageName(), "guest.sdk");
            if (!TextUtils.isEmpty(guestUser)) {
                JSONObject jsonObject = new JSONObject(guestUser);
                String username = jsonObject.getString("username");
                String userid = jsonObject.getString("userid");
                quickHttpSubscriber = new HttpSubscriber(quickUpdateOnNext);
                Map<String, String> map = new HashMap<>();
                map.put("userid", userid);
                map.put("username", username);
                HttpMethod.getInstance().quickUpdate(quickHttpSubscriber, map);
            } else {
                // With no guest record there is nothing to migrate, so this case counts as already
                // updated.
                isQuickUpdate = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getIsUpdate(){
        return isQuickUpdate;
    }

    public void oldUserUpdate() {
        // LoginOrRegisterPresenter.dealSuccess clears this same key for two host packages; an
        // empty value means no request is sent.
        String old_userID = preferences.getString("com.selbeno.gamesdk.pref.userid", "");
        if (!TextUtils.isEmpty(old_userID)) {
            oldHttpSubscriber = new HttpSubscriber(oldUserUpdateOnNext);
            Map<String, String> map = new HashMap<>();
            map.put("userid", old_userID);
            HttpMethod.getInstance().oldUserUpdate(oldHttpSubscriber, map);
        }
    }

    /**
     * Runs only for status 0 with non-null data. It first clears the legacy id so later
     * oldUserUpdate calls send nothing, then stores the user the same way as
     * LoginOrRegisterPresenter.dealSuccess, but without notifying any view.
     */
    final void dealSuccess(HttpResult result) {
        if (result.getStatus() == 0 && result.getData() != null) {
            editor.putString("com.selbeno.gamesdk.pref.userid", "");
            editor.commit();
            LoopinUser oResult = (LoopinUser) result.getData();

            long serverTime = result.getTime();
            long localTime = System.currentTimeMillis();
            // The offset is local minus server time, for example local 2000300 and server 2000000
            // store "300".
            String timeDiff = String.valueOf(localTime - serverTime);
            String u_name = "";
            if (TextUtils.isEmpty(oResult.getUser().getUsername())) {
                u_name = oResult.getUser().getEmail();
            } else {
                u_name = oResult.getUser().getUsername();
            }

            // Uids are compared as strings; a missing or different stored user causes an insert,
            // and a matching uid causes an update that keeps the stored birthday and time offset.
            if (UserDao.getInstance().getUser() == null || !UserDao.getInstance().getUser().getUid().equals("" + oResult.getUser().getUid())) {
                DBUser user = new DBUser(
                        "" + oResult.getUser().getUid(),
                        oResult.getSid(),
                        u_name,
                        oResult.getUser().getNickname(),
                        oResult.getUser().getAvatar(),
                        oResult.getUser().getEmail(),
                        oResult.getUser().getGender(),
                        oResult.getUser().getBirthday(),
                        oResult.getUser().getArea(),
                        String.valueOf(oResult.getUser().getLevel()),
                        timeDiff,
                        true
                );
                UserDao.getInstance().insertUser(user);
            } else {
                DBUser user = UserDao.getInstance().getUser();
                user.setAvatar(oResult.getUser().getAvatar());
                user.setNickName(oResult.getUser().getNickname());
                user.setUserName(oResult.getUser().getUsername());
                user.setAreaId(oResult.getUser().getArea());
                user.setGender(oResult.getUser().getGender());
                user.setEmail(oResult.getUser().getEmail());
                user.setLevel(String.valueOf(oResult.getUser().getLevel()));
                user.setSid(oResult.getSid());
                user.setIsLogin(true);
                UserDao.getInstance().updateUser(user);
            }
        }
    }
}
