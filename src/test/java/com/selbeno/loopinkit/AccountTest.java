/*
 * Drives the account flows end to end under Robolectric, through the library's login activity, its
 * fragments and the settings dialog, reached by view id names. Each test begins from GameTest's
 * fresh server and init, and checks together what the local GameServer received, what UserDao
 * stored, and what reached the game's login listener. Requests go over real HTTP, so replies come
 * back asynchronously; tests wait with Host.await, which pumps the main looper, rather than
 * asserting straight after a click. Accounts that must already exist are made on the server
 * directly with registered, before the UI is touched.
 */
package com.selbeno.loopinkit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.SecurePreferences;
import com.selbeno.loopinkit.view.activity.LoginActivity;
import com.selbeno.loopinkit.view.activity.ViewUrlActivity;
import com.selbeno.loopinkit.view.fragment.BindAccountFragment;
import com.selbeno.loopinkit.view.fragment.ChangePwdFragment;
import com.selbeno.loopinkit.view.fragment.LoginFragment;
import com.selbeno.loopinkit.widget.SettingsDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends GameTest {
    @Test
    public void accountLoginStoresTheUserAndShowsTheSettingsDialog() throws Exception {
        // The account is made on the server directly, so the login below is the first the library
        // hears of it.
        registered("alice", "secret1");
        logIn(loginScreen(), "alice", "secret1");

        // settingsDialog waits for the dialog, so this also proves the login reply was handled;
        // the nickname field shows the stored user's name.
        assertEquals("alice", settingsDialog().tv_nick.getText().toString());
        assertTrue(user().isLogin());
        assertEquals("alice", user().getUserName());
        // A successful login finishes the login activity itself.
        assertTrue(login.isFinishing());
        // The password reaches the server as MD5 text, not in plain; md5 builds the expected text
        // with the library's own UrlBuilder.
        assertEquals(md5("secret1"), Host.SERVER.received("/account/login").get(0).get("password"));
        // ShadowDialog keeps every dialog shown during the test, so the progress dialog is found
        // even if it has closed again by now.
        boolean progressShown = false;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            progressShown |= dialog instanceof com.selbeno.loopinkit.widget.LProgressDialog;
        }
        assertTrue(progressShown);
    }

    @Test
    public void wrongPasswordIsToldToThePlayerAndTheGame() throws Exception {
        registered("alice", "secret1");
        logIn(loginScreen(), "alice", "wrong");
        // The failure reaches the listener asynchronously, so the assertions wait for it first.
        Host.await(() -> !loginFailures.isEmpty());

        // The listener's entry is the status code, a space and the server's message, as GameTest's
        // listener joins them; the toast shows only the message.
        assertEquals("10002 Wrong account or password(10002)", loginFailures.get(0));
        assertEquals("Wrong account or password(10002)", toast());
        // A failed login stores no user at all.
        assertNull(user());
    }

    @Test
    public void unreachableServerIsANetworkError() throws Exception {
        View root = loginScreen();
        // Stopping the server before the click makes the request fail at the connection rather
        // than with a server status.
        Host.SERVER.stop();
        logIn(root, "alice", "secret1");
        Host.await(() -> !loginFailures.isEmpty());

        // A connection failure reaches the listener with code 101 and toasts the network_error
        // string.
        assertTrue(loginFailures.get(0).startsWith("101 "));
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(string("network_error")));
        // The login button is enabled again after the failure, so the player can try once more.
        assertTrue(view(root, "loopin_btn_login").isEnabled());
    }

    @Test
    public void emptyNameOrPasswordSendsNothing() throws Exception {
        View root = loginScreen();
        // An empty name is rejected with a toast before anything is sent.
        logIn(root, "", "secret1");
        assertEquals(string("invalid_account_empty"), toast());
        // A password of a single space counts as empty too.
        logIn(root, "alice", " ");
        assertEquals(string("invalid_pwd_empty"), toast());
        // Neither rejected attempt sent a request to the server.
        assertTrue(Host.SERVER.received("/account/login").isEmpty());
    }

    @Test
    public void loggedInPlayerGetsTheSettingsDialogInsteadOfTheLoginScreen() throws Exception {
        loggedIn("alice", "secret1");
        // With a user already logged in, showLoginFragment starts no activity and shows the
        // settings dialog instead.
        Loopin.getInstance().showLoginFragment(listener);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(settingsDialog().isShowing());
    }

    @Test
    public void guestLoginMakesAGuestAccount() throws Exception {
        // Guest login needs no fields; one click sends exactly one /account/quicklogin request.
        click(loginScreen(), "loopin_ll_to_quick");
        awaitLogin();
        // The stored guest user has level "0".
        assertEquals("0", user().getLevel());
        assertEquals(1, Host.SERVER.received("/account/quicklogin").size());
        // A guest login also ends at the settings dialog.
        settingsDialog();
    }

    @Test
    public void initSendsTheLegacyGuestFileAndDeletesIt() throws Exception {
        // The legacy file is guest.sdk in a folder named after the package on external storage,
        // holding a JSON user name and user id.
        File file = new File(Environment.getExternalStorageDirectory(), app().getPackageName() + "/guest.sdk");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("{\"username\":\"old guest\",\"userid\":\"77\"}".getBytes("UTF-8"));
        }
        // startGame already ran init before the file existed, so Host.reset and a second init give
        // the library a fresh start that finds it.
        Host.reset();
        Loopin.getInstance().init(game);
        // Waiting for the file to vanish, then reading the received form, shows it was both sent
        // and removed.
        Host.await(() -> !file.exists());

        Map<String, String> sent = Host.SERVER.received("/old_account/quickUpdate").get(0);
        assertEquals("77", sent.get("userid"));
        assertEquals("old guest", sent.get("username"));
        // loginScreen would fail if the upload had logged someone in, since a logged-in player
        // gets the settings dialog and no started activity.
        loginScreen();
    }

    @Test
    public void registerChecksItsFieldsThenStoresTheUser() throws Exception {
        View root = loginScreen();
        click(root, "btn_to_register");
        // The checks run in order: empty name, then empty password, then a confirmation that
        // differs, each stopping the click with its own toast.
        type(root, "edt_register_acc", "");
        click(root, "btn_register");
        assertEquals(string("invalid_account_empty"), toast());
        type(root, "edt_register_acc", "carol");
        click(root, "btn_register");
        assertEquals(string("invalid_pwd_empty"), toast());
        type(root, "edt_register_pwd", "pw1");
        type(root, "edt_register_confirmPwd", "pw2");
        click(root, "btn_register");
        assertEquals(string("invalid_confirm_pwd_error"), toast());
        // None of the three rejected clicks reached /account/register.
        assertTrue(Host.SERVER.received("/account/register").isEmpty());

        // With a matching confirmation the registration goes through and logs the new user in.
        type(root, "edt_register_confirmPwd", "pw1");
        click(root, "btn_register");
        assertEquals("carol", settingsDialog().tv_nick.getText().toString());
        assertEquals("carol", user().getUserName());
    }

    @Test
    public void protocolLinkOpensTheTermsPage() throws Exception {
        View root = loginScreen();
        click(root, "btn_to_register");
        click(root, "loopin_tv_protocol");
        // The terms link starts ViewUrlActivity with the loopin_protocol_url string as its
        // resultUrl extra.
        assertEquals(string("loopin_protocol_url"), next(ViewUrlActivity.class).getIntent().getStringExtra("resultUrl"));
    }

    /**
     * The password reset of a registered bob, at the step that asks for the code.
     */
    private View resetCodeStep() throws Exception {
        registered("bob", "old1");
        View root = loginScreen();
        click(root, "tv_forget_pwd");
        type(root, "edt_find_acc", "bob");
        click(root, "btn_find_one");
        // The code field appears only after the server answers the first step, so the helper waits
        // for it.
        Host.await(() -> root.findViewById(id("edt_find_code")) != null);
        return root;
    }

    @Test
    public void forgottenPasswordIsResetInThreeSteps() throws Exception {
        View root = resetCodeStep();
        click(root, "btn_find_two");
        // An empty code is rejected before any request.
        assertEquals(string("invalid_vcode_empty"), toast());
        type(root, "edt_find_code", Host.SERVER.verifyCode("bob@mail.example"));
        click(root, "btn_find_two");
        Host.await(() -> root.findViewById(id("btn_reset_pwd")) != null);
        // The third step shows the mail address in the account field rather than the name bob.
        assertEquals("bob@mail.example", ((android.widget.TextView) view(root, "edt_find_acc")).getText().toString());
        type(root, "edt_find_pwd", "new1");
        type(root, "edt_find_confirmPwd", "new1");
        click(root, "btn_reset_pwd");
        // A finished reset returns to the login form: the login button is back and the reset
        // button gone.
        Host.await(() -> root.findViewById(id("loopin_btn_login")) != null && root.findViewById(id("btn_reset_pwd")) == null);

        // The old password now fails, and only after that failure does the new one log in.
        logIn(root, "bob", "old1");
        Host.await(() -> !loginFailures.isEmpty());
        logIn(root, "bob", "new1");
        awaitLogin();
        settingsDialog();
    }

    @Test
    public void facebookButtonStartsTheSdkAndItsResultLogsIn() throws Exception {
        View root = loginScreen();
        view(root, "loopin_tv_to_facebook").performClick();
        // The Facebook button starts the SDK's FacebookActivity; Robolectric records the intent
        // without running it.
        Intent facebook = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());

        // The SDK's login result is built through reflection with setAccessible, from the request
        // carried in that intent and a test access token.
        Parcelable request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "fb-user-1",
                Collections.singleton("email"), null, AccessTokenSource.WEB_VIEW, null, null);
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        Method create = result.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        create.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) create.invoke(null, request, token));
        // The result goes straight to the LoginFragment's onActivityResult with the SDK's login
        // request code, as the activity would deliver it.
        login.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName())
                .onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), android.app.Activity.RESULT_OK, data);
        awaitLogin();
        // The library sends the SDK's token to /account/fblogin as accessToken.
        assertEquals("fb-token-1", Host.SERVER.received("/account/fblogin").get(0).get("accessToken"));
        settingsDialog();
    }

    @Test
    public void webFacebookLoginUsesTheTokenThePageHandsBack() throws Exception {
        click(loginScreen(), "loopin_ll_to_facebook");
        // The page activity is started asynchronously, so the test waits until an intent is
        // queued.
        Host.await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        ViewUrlActivity web = next(ViewUrlActivity.class);
        // The page loaded is the server's base URL followed by /fbpage.
        assertEquals(Host.SERVER.baseUrl() + "/fbpage", web.getIntent().getStringExtra("resultUrl"));
        WebView webView = view(web, "loopin_webView");
        // The page calls back through the JavaScript interface named jsObject; invoking
        // fbAccessToken by reflection plays the page handing over its token.
        Object js = shadowOf(webView).getJavascriptInterface("jsObject");
        js.getClass().getMethod("fbAccessToken", String.class).invoke(js, "web-token-1");
        awaitLogin();
        assertEquals(string("facebook_login_success"), toast());
        assertTrue(web.isFinishing());
        // The game hears nothing until start is pressed in the settings dialog, and then gets the
        // stored sid exactly once.
        click(settingsDialog().getWindow().getDecorView(), "loopin_tv_dialog_start");
        assertEquals(Collections.singletonList(user().getSid()), loginSuccesses);
    }

    @Test
    public void startHandsTheSidToTheGame() throws Exception {
        loggedIn("alice", "secret1");
        // Pressing start passes the stored user's sid to onLoginSuccess exactly once.
        click(settingsDialog().getWindow().getDecorView(), "loopin_tv_dialog_start");
        assertEquals(Collections.singletonList(user().getSid()), loginSuccesses);
    }

    @Test
    public void settingOpensChangePasswordWhichLogsOut() throws Exception {
        loggedIn("alice", "secret1");
        click(settingsDialog().getWindow().getDecorView(), "loopin_tv_dialog_setting");
        // For a logged-in account, the setting button opens LoginActivity holding
        // ChangePwdFragment.
        LoginActivity screen = next(LoginActivity.class);
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(ChangePwdFragment.class.getName()));
        View root = screen.getWindow().getDecorView();
        // The checks run in order: old password, new password, then a confirmation that differs,
        // each with its own toast.
        click(root, "loopin_btn_change_pwd");
        assertEquals(string("loopin_old_pwd_empty_tip"), toast());
        type(root, "loopin_edt_old_pwd", "secret1");
        click(root, "loopin_btn_change_pwd");
        assertEquals(string("loopin_new_pwd_empty_tip"), toast());
        type(root, "loopin_edt_change_pwd", "secret2");
        type(root, "loopin_edt_change_confirm_pwd", "other");
        click(root, "loopin_btn_change_pwd");
        assertEquals(string("invalid_confirm_pwd_error"), toast());

        type(root, "loopin_edt_change_confirm_pwd", "secret2");
        click(root, "loopin_btn_change_pwd");
        // A successful change logs the user out and returns to the login form.
        Host.await(() -> !user().isLogin() && root.findViewById(id("loopin_btn_login")) != null);
        // The old password now fails and the new one logs in.
        logIn(root, "alice", "secret1");
        Host.await(() -> !loginFailures.isEmpty());
        logIn(root, "alice", "secret2");
        awaitLogin();
        settingsDialog();
    }

    @Test
    public void guestBindsTheAccountToANameThatThenLogsIn() throws Exception {
        click(loginScreen(), "loopin_ll_to_quick");
        click(settingsDialog().getWindow().getDecorView(), "loopin_tv_dialog_setting");
        LoginActivity screen = next(LoginActivity.class);
        // For a guest, the same setting button opens BindAccountFragment instead of
        // ChangePwdFragment.
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(BindAccountFragment.class.getName()));
        View root = screen.getWindow().getDecorView();
        // Binding checks the name, then the password, then the confirmation, in that order.
        click(root, "loopin_btn_update_account");
        assertEquals(string("invalid_account_empty"), toast());
        type(root, "loopin_edt_bind_account", "dave");
        click(root, "loopin_btn_update_account");
        assertEquals(string("loopin_new_pwd_empty_tip"), toast());
        type(root, "loopin_edt_bind_pwd", "pw9");
        type(root, "loopin_edt_bind_confirm_pwd", "pw8");
        click(root, "loopin_btn_update_account");
        assertEquals(string("invalid_confirm_pwd_error"), toast());

        type(root, "loopin_edt_bind_confirm_pwd", "pw9");
        click(root, "loopin_btn_update_account");
        // Binding succeeds by finishing the screen and toasting loopin_bind_success.
        Host.await(() -> screen.isFinishing());
        assertEquals(app().getString(R.string.loopin_bind_success), toast());
        // The bound name and password are checked by a direct login on the server, where a status
        // of 0 in the reply marks success.
        assertTrue(Host.post("/account/login", "username=dave&password=" + md5("pw9")).contains("\"status\":0"));
    }

    @Test
    public void settingsDialogClosedByBackLeavesTheBus() throws Exception {
        loggedIn("alice", "secret1");
        SettingsDialog dialog = settingsDialog();
        // Back must also end the dialog's RxBus subscription, read here from its private field
        // through reflection.
        dialog.onBackPressed();
        java.lang.reflect.Field subscription = SettingsDialog.class.getDeclaredField("subscription");
        subscription.setAccessible(true);
        assertTrue(((rx.Subscription) subscription.get(dialog)).isUnsubscribed());
    }

    @Test
    public void userInfoArrivingAfterTheUsersWereDeletedIsStored() throws Exception {
        loggedIn("alice", "secret1");
        SettingsDialog first = settingsDialog();
        // A second showLoginFragment asks for the user's info again; deleting all users before the
        // looper handles the reply checks that the reply writes the user back.
        Loopin.getInstance().showLoginFragment(listener);
        UserDao.getInstance().deleteAllUser();
        assertNull(user());
        Host.await(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog() instanceof SettingsDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("alice", user().getUserName());
    }

    @Test
    public void lostServerEndsTheWaitOfEachAccountRequest() throws Exception {
        // Each row lists the ids of one screen's three fields and its button, in the order typed:
        // old password or name, password, confirmation, button.
        String[][] screens = {
                {"loopin_edt_old_pwd", "loopin_edt_change_pwd", "loopin_edt_change_confirm_pwd", "loopin_btn_change_pwd"},
                {"loopin_edt_bind_account", "loopin_edt_bind_pwd", "loopin_edt_bind_confirm_pwd", "loopin_btn_update_account"}};
        for (String[] screen : screens) {
            // Change-password is reached from a logged-in account, binding from a guest.
            if (screen == screens[0]) {
                loggedIn("alice", "secret1");
            } else {
                click(loginScreen(), "loopin_ll_to_quick");
            }
            click(settingsDialog().getWindow().getDecorView(), "loopin_tv_dialog_setting");
            View root = next(LoginActivity.class).getWindow().getDecorView();
            type(root, screen[0], "dave");
            type(root, screen[1], "pw9");
            type(root, screen[2], "pw9");
            // offline proves the request's progress dialog closed although no reply ever came.
            offline(() -> view(root, screen[3]).performClick());
            // Deleting the users and running startGame again gives the next round a fresh server
            // and library, as the per-test setup does.
            UserDao.getInstance().deleteAllUser();
            startGame();
        }

        // The reset flow is cut off at its second and third steps; reaching the third first runs
        // the second step online.
        for (String step : new String[]{"btn_find_two", "btn_reset_pwd"}) {
            View root = resetCodeStep();
            type(root, "edt_find_code", Host.SERVER.verifyCode("bob@mail.example"));
            if (step.equals("btn_reset_pwd")) {
                click(root, "btn_find_two");
                Host.await(() -> root.findViewById(id("btn_reset_pwd")) != null);
                type(root, "edt_find_pwd", "new1");
                type(root, "edt_find_confirmPwd", "new1");
            }
            offline(() -> view(root, step).performClick());
            startGame();
        }
    }

    @Test
    public void switchAccountOpensTheLoginScreen() throws Exception {
        loggedIn("alice", "secret1");
        click(settingsDialog().getWindow().getDecorView(), "loopin_tv_switch_acc");
        // Switching account starts LoginActivity with intentType 1001, the same extra loginScreen
        // checks.
        assertEquals(1001, next(LoginActivity.class).getIntent().getIntExtra("intentType", 0));
    }

    @Test
    public void expiredSessionLogsOutAndOpensTheLoginScreen() throws Exception {
        loggedIn("alice", "secret1");
        DBUser stored = user();
        // An sid the server does not know makes the next user-info request fail; PartsTest sees
        // status 30007 for such an sid.
        stored.setSid("S-expired");
        UserDao.getInstance().updateUser(stored);
        Loopin.getInstance().showLoginFragment(listener);
        Host.await(() -> !loginFailures.isEmpty());

        // The game hears the 30007 failure, the stored user is logged out, and the login screen
        // opens.
        assertTrue(loginFailures.get(0).startsWith("30007 "));
        assertFalse(user().isLogin());
        assertEquals(1001, next(LoginActivity.class).getIntent().getIntExtra("intentType", 0));
    }

    @Test
    public void initSyncsTheOldSdkUser() throws Exception {
        SharedPreferences preferences = new SecurePreferences(app());
        // The user id sits under the old SDK's key in SecurePreferences before the library starts
        // again.
        preferences.edit().putString("com.selbeno.gamesdk.pref.userid", "old-42").commit();
        Host.reset();
        Loopin.getInstance().init(game);
        // The sync with /old_account/syncSession ends with a user logged in.
        awaitLogin();
        assertEquals("old-42", Host.SERVER.received("/old_account/syncSession").get(0).get("userid"));
        // Afterwards the old key holds an empty string rather than the id.
        assertEquals("", new SecurePreferences(app()).getString("com.selbeno.gamesdk.pref.userid", null));
    }

    @Test
    public void afterStopSdkTheGameHearsNoMore() throws Exception {
        Loopin.getInstance().showLoginFragment(listener);
        Loopin.getInstance().stopSDK();
        // A string posted on RxBus after stopSDK must not reach onLoginSuccess.
        RxBus.getInstance().post("S1");
        idle();
        assertTrue(loginSuccesses.isEmpty());
    }

    @Test
    public void leavingAScreenReportsTheStayTime() throws Exception {
        Loopin.getInstance().showLoginFragment(listener);
        // Running LoginActivity through its whole lifecycle to destroy sends a stay-time report.
        org.robolectric.Robolectric.buildActivity(LoginActivity.class, shadowOf(app()).getNextStartedActivity())
                .setup().pause().stop().destroy();
        Host.await(() -> {
            // The wait scans every report received, looking for a user.staytime point with a
            // staytime value, since the server may also have received other reports.
            for (Map<String, String> report : Host.SERVER.received("/system/open/stat")) {
                if ("user.staytime".equals(report.get("point")) && report.get("staytime") != null) {
                    return true;
                }
            }
            return false;
        });
    }
}
