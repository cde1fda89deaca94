package com.selbeno.loopinkit.example;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.BillingService;
import stubs.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a game on a device would do it, for the README's start command: the
 * game-server stand-in, the base-URL setting pointed at it, the billing stand-in, READ_PHONE_STATE
 * granted; then the demo screen, which starts the library, and what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        GameServer server = new GameServer(0);
        System.setProperty(UrlBuilder.BASE_URL_PROPERTY, server.baseUrl());
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        BillingService.register(application);

        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 50 && server.received("/system/open/stat").isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("game server stand-in: " + server.baseUrl() + ", start reported: " + server.received("/system/open/stat"));
        System.out.println("demo screen " + demo.getClass().getName() + " shows:");
        print(demo.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
