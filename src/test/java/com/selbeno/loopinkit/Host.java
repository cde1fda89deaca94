package com.selbeno.loopinkit;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.GameServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host side of the tests, doing what a game does: a game-server stand-in, the base-URL setting
 * pointed at it, READ_PHONE_STATE granted, and the library's process-wide
 * singletons dropped between tests, as a new process would have them.
 */
public final class Host {
    /**
     * The game-server stand-in of the running test, new for each test.
     */
    public static GameServer SERVER;

    private Host() {
    }

    public static void reset() throws Exception {
        if (SERVER != null) {
            SERVER.stop();
        }
        SERVER = new GameServer(0);
        System.setProperty("loopin.base_url", SERVER.baseUrl());
        Application application = RuntimeEnvironment.getApplication();
        // The new application comes first and the database before its DAOs, so that a late
        // request of the previous test never builds them on a null or stale context.
        Field context = Loopin.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, application);
        String[][] singletons = {
                {"com.selbeno.loopinkit.Loopin", "instance"},
                {"com.selbeno.loopinkit.model.db.LoopinDB", "defaultDB"},
                {"com.selbeno.loopinkit.model.dao.UserDao", "defaultUserDao"},
                {"com.selbeno.loopinkit.model.dao.GPDao", "defaultGPDao"},
                {"com.selbeno.loopinkit.utils.RxBus", "defaultInstance"},
                {"com.selbeno.loopinkit.utils.TaskMgt", "taskMgt"},
                {"com.selbeno.loopinkit.utils.DeviceUtils", "instance"},
                {"com.selbeno.loopinkit.utils.ToastUtil", "instance"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Sends a form to the game-server stand-in, as another device of the player would, and gives
     * the reply's text.
     */
    public static String post(String path, String form) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(SERVER.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        try (java.util.Scanner scanner = new java.util.Scanner(connection.getInputStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /**
     * Runs the main looper until done holds, for at most ten seconds.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
