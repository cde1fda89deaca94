/*
 * Base of the Robolectric tests: before each test it resets the host, builds a plain activity as
 * the game and calls init on it, and records what the library reports to the game's login
 * listener. Its helpers find views by resource name, type into them and click, wait through
 * Host.await for asynchronous replies, and read back toasts, the stored user and the settings
 * dialog. Each helper that clicks or waits idles the main looper, so work posted there has run
 * before the next assertion.
 */
package com.selbeno.loopinkit;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selbeno.loopinkit.interfaces.OnLoginListener;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.view.activity.LoginActivity;
import com.selbeno.loopinkit.widget.SettingsDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game's activity that has started the library with init, and what the library hands back to
 * the game's login listener.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * The game's activity that init was called on, rebuilt for each test.
     */
    protected Activity game;
    /**
     * Each login success, as the string the library passed.
     */
    protected final List<String> loginSuccesses = new ArrayList<>();
    /**
     * Each failure, as the code, a space and the message.
     */
    protected final List<String> loginFailures = new ArrayList<>();
    protected final OnLoginListener listener = new OnLoginListener() {
        @Override
        public void onLoginSuccess(String loginInfo) {
            loginSuccesses.add(loginInfo);
        }

        @Override
        public void onLoginFail(int code, String msg) {
            loginFailures.add(code + " " + msg);
        }
    };

    /**
     * The login activity opened by the last loginScreen call.
     */
    protected LoginActivity login;

    protected View loginScreen() {
        Loopin.getInstance().showLoginFragment(listener);
        login = next(LoginActivity.class);
        // The library must have started LoginActivity with intentType 1001; any other start fails
        // here.
        assertEquals(1001, login.getIntent().getIntExtra("intentType", 0));
        return login.getWindow().getDecorView();
    }

    protected void logIn(View root, String name, String password) throws Exception {
        type(root, "edt_login_acc", name);
        type(root, "edt_login_pwd", password);
        click(root, "loopin_btn_login");
    }

    /**
     * Registers on the server, logs in through the UI, and waits until the settings dialog shows.
     */
    protected void loggedIn(String name, String password) throws Exception {
        registered(name, password);
        logIn(loginScreen(), name, password);
        settingsDialog();
    }

    protected static void awaitLogin() throws Exception {
        Host.await(() -> user() != null && user().isLogin());
    }

    protected static String string(String name) {
        // Looks the string up by resource name, so tests need no R constant; an unknown name has
        // no resource and the lookup throws.
        return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()));
    }

    @Before
    public void startGame() throws Exception {
        // Resetting comes before init, so init sees a fresh server, base URL and singletons.
        Host.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Loopin.getInstance().init(game);
        // Lets init's posted work run before the test body starts.
        idle();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() throws Exception {
        // A condition that holds at once still idles the main looper one time.
        Host.await(() -> true);
    }

    /**
     * Builds the activity the library started last, which must be of type.
     */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        // Asserting the class name catches a different activity started in its place.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static int id(String name) {
        // Resolves an id by name; an unknown name gives 0.
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    protected static <T extends View> T view(View root, String name) {
        T view = root.findViewById(id(name));
        // Fails with the name when the view is missing, rather than with a null pointer later.
        assertNotNull(name, view);
        return view;
    }

    protected static <T extends View> T view(Activity activity, String name) {
        return view(activity.getWindow().getDecorView(), name);
    }

    protected static void type(View root, String name, String text) {
        ((TextView) view(root, name)).setText(text);
    }

    protected static void click(View root, String name) throws Exception {
        // Idling after the click lets the click's posted work and any reply already waiting be
        // handled.
        view(root, name).performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static DBUser user() {
        return UserDao.getInstance().getUser();
    }

    /**
     * The settings dialog once it shows, waiting for it.
     */
    protected static SettingsDialog settingsDialog() throws Exception {
        // Waits until the latest shown dialog is a SettingsDialog that is showing.
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof SettingsDialog && ShadowDialog.getLatestDialog().isShowing());
        return (SettingsDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Stops the game-server stand-in, sends request, and waits until the progress dialog that the
     * request showed is gone again.
     */
    protected static void offline(Callable<?> request) throws Exception {
        Host.SERVER.stop();
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        request.call();
        // The wait needs a dialog other than the one shown before, so an older progress dialog
        // cannot end it early.
        Host.await(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof com.selbeno.loopinkit.widget.LProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The MD5 text the library sends for a password.
     */
    protected static String md5(String password) throws Exception {
        return com.selbeno.loopinkit.network.UrlBuilder.generateHashMD5(password.getBytes("UTF-8"));
    }

    /**
     * Registers name at the stand-in, as the player did on another device.
     */
    protected static void registered(String name, String password) throws Exception {
        // Sends the plain password; the server stores what it is sent.
        Host.post("/account/register", "username=" + name + "&password=" + password);
    }
}
