/*
 * Checks the library's smaller pieces apart from the account flows, each test on its own: the
 * Mosby sample activity, IUserService against the local server, the protocol interceptor,
 * ClearEditText, Parcelable states, the web page's JavaScript dialogs, styleable lookup and
 * DeviceUtils. It inherits GameTest's per-test setup, so each test has a fresh server, a game
 * activity and an initialised library.
 */
package com.selbeno.loopinkit;

import android.net.ConnectivityManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.hannesdorfmann.mosby.mvp.MainActivity;
import com.hannesdorfmann.mosby.mvp.delegate.MosbySavedState;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.bean.BankItem;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.network.IInterceptor;
import com.selbeno.loopinkit.network.ProtocolInterceptor;
import com.selbeno.loopinkit.network.ServiceFactory;
import com.selbeno.loopinkit.network.service.IUserService;
import com.selbeno.loopinkit.utils.DeviceUtils;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.view.activity.ViewUrlActivity;
import com.selbeno.loopinkit.widget.ClearEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PartsTest extends GameTest {

    @Test
    public void mosbyMainActivityShowsThePayLayout() {
        // Mosby's MainActivity shows a FrameLayout as the first child of its content view.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof FrameLayout);
    }

    @Test
    public void userServiceReachesTheServerThroughBaseService() throws Exception {
        // The account exists on the server, so the login below must succeed.
        registered("erin", "pw5");
        final List<Object> seen = new ArrayList<>();
        IUserService service = ServiceFactory.instanceUserService();
        Map<String, String> login = new HashMap<>();
        login.put("username", "erin");
        login.put("password", md5("pw5"));
        // Replies and errors go into one list in arrival order, so the list's size counts answers.
        service.loginRequest(recorder(seen), login);
        Host.await(() -> seen.size() == 1);
        // A made-up sid gives the second request an error instead of a reply.
        service.getUserInfo(recorder(seen), new HashMap<>(Collections.singletonMap("sid", "S-none")));
        Host.await(() -> seen.size() == 2);

        // A good login gives status 0; an unknown sid gives an ApiException with status 30007.
        assertEquals(0, ((HttpResult) seen.get(0)).getStatus());
        assertEquals(30007, ((ApiException) seen.get(1)).getStatus());
    }

    /**
     * Records each onNext result and each onError throwable in the shared list, so the test can
     * tell a reply from an error by type.
     */
    private static Subscriber<HttpResult> recorder(final List<Object> seen) {
        return new Subscriber<HttpResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                seen.add(e);
            }

            @Override
            public void onNext(HttpResult result) {
                seen.add(result);
            }
        };
    }

    @Test
    public void protocolInterceptorHandsTheProtocolToTheFirstThatTakesIt() {
        final List<String> handled = new ArrayList<>();
        class Interceptor implements IInterceptor {
            final String name;

            Interceptor(String name) {
                this.name = name;
            }

            @Override
            public boolean concern(String protocolName, String protocolPath) {
                return name.equals(protocolName);
            }

            @Override
            public void handle(String protocolPath, Map<String, String> params) {
                // Records the name, the path and the parameters sorted by key, so the expected
                // text does not depend on map order.
                handled.add(name + " " + protocolPath + " " + new java.util.TreeMap<>(params));
            }
        }
        ProtocolInterceptor interceptor = new ProtocolInterceptor();
        interceptor.add(new Interceptor("pay"));
        // The id that add returns is kept so this interceptor can be removed later.
        int second = interceptor.add(new Interceptor("game"));
        interceptor.add(new Interceptor("game"));

        // Two interceptors concern game, but only one handles the URL: the handled list gets
        // exactly one entry.
        assertTrue(interceptor.handle("game://open/shop?a=1&b=2"));
        assertEquals(Collections.singletonList("game open/shop {a=1, b=2}"), handled);
        // A protocol no interceptor concerns gives false.
        assertFalse(interceptor.handle("mail://inbox"));
        // The form without slashes, game:news?c=3, still parses, with news as the path.
        assertTrue(interceptor.handle("game:news?c=3"));
        assertEquals("game news {c=3}", handled.get(1));
        // After remove is called twice with the second interceptor's id, no interceptor takes game
        // anymore.
        interceptor.remove(second);
        interceptor.remove(second);
        assertFalse(interceptor.handle("game://open"));
    }

    @Test
    public void clearEditTextShowsItsIconWhileFocusedWithTextAndClearsOnTap() {
        ClearEditText edit = new ClearEditText(game);
        // A layout is needed so the right edge at x 400 can be hit.
        edit.layout(0, 0, 400, 80);
        edit.setText("abc");
        // Text alone shows no clear icon; focus is also required.
        assertNull(edit.getCompoundDrawables()[2]);
        edit.onFocusChange(edit, true);
        assertNotNull(edit.getCompoundDrawables()[2]);

        // One pixel inside the right padding edge, where the right compound drawable sits.
        float x = 400 - edit.getPaddingRight() - 1;
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP over the icon clears the text, and the now-empty field hides the icon
        // again.
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 40, 0));
        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);
    }

    @Test
    public void savedStatesComeBackWholeFromAParcel() {
        // Two parcelables go into one Parcel back to back and are read back in the same order, so
        // each must read exactly what it wrote or the second would read wrong data.
        MosbySavedState state = new MosbySavedState(View.BaseSavedState.EMPTY_STATE);
        state.setMosbyViewId(42);
        BankItem item = new BankItem();
        item.setContent("VCB");
        item.setSelect(true);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        item.writeToParcel(parcel, 0);
        // Rewinding to 0 lets the reads start at the first parcelable written.
        parcel.setDataPosition(0);

        assertEquals(42, MosbySavedState.CREATOR.createFromParcel(parcel).getMosbyViewId());
        BankItem back = BankItem.CREATOR.createFromParcel(parcel);
        assertEquals("VCB", back.getContent());
        assertTrue(back.isSelect());
    }

    @Test
    public void pageAlertIsANativeDialogThatConfirmsThePage() throws Exception {
        ViewUrlActivity web = Robolectric.buildActivity(ViewUrlActivity.class).setup().get();
        WebView webView = view(web, "loopin_webView");
        final boolean[] confirmed = {false};
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                confirmed[0] = result.getResult();
            }
        });
        // onJsAlert returning true means the client shows its own native dialog rather than the
        // WebView's default.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "https://page.example", "Hello", result));

        // The positive button confirms the JsResult, so the receiver sees true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(confirmed[0]);

        final String[] answer = {null};
        JsPromptResult prompt = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                answer[0] = ((JsPromptResult) result).getStringResult();
            }
        });
        // A prompt shows its message, and confirming it without editing returns the default value
        // guest.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "https://page.example", "Your name?", "guest", prompt));
        assertEquals("Your name?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("guest", answer[0]);
    }

    @Test
    public void styleablesAreReadFromR() {
        // Looking up the styleable by name gives the same int array as R.styleable.ActionBar.
        assertArrayEquals(R.styleable.ActionBar, (int[]) ResourceUtils.getStyleableId(app(), "ActionBar"));
    }

    @Test
    public void deviceUtilsTellsOperatorNetworkAndAStableId() {
        DeviceUtils device = DeviceUtils.getInstance(app());
        // The prefixes 46000, 46001 and 46003 map to 1, 2 and 3; another five-digit prefix gives
        // 0, and the three-character string gives 5.
        assertEquals(1, device.getOperatorType("46000123"));
        assertEquals(2, device.getOperatorType("46001123"));
        assertEquals(3, device.getOperatorType("46003123"));
        assertEquals(0, device.getOperatorType("46099123"));
        assertEquals(5, device.getOperatorType("460"));

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network the type is 0; an active Wi-Fi network gives 1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, device.getNetworkType());
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        assertEquals(1, device.getNetworkType());

        // Two calls give the same UUID.
        assertEquals(device.getUUID(), device.getUUID());
    }
}
