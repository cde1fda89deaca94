/*
 * Tests the library's payment flows under Robolectric against a local HTTP server, reading what
 * the library sent through Host.SERVER.received. Each result given to the shared PayCallback
 * becomes one string "code desc amount currency" in results, so assertions compare whole strings.
 * Many tests begin with payScreen, which logs in, calls makePayment and opens the PayActivity it
 * starts. From there they tap the pay-method grid, fill the card form, or drive the WebView client
 * and its JavaScript interface, or they feed onActivityResult with request code 1001 to play out a
 * Google Play purchase. Others cover the pay center, guide pages, stored purchases sent on init,
 * and BankPayPresenter called directly.
 */
package com.selbeno.loopinkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selbeno.loopinkit.interfaces.PayCallback;
import com.selbeno.loopinkit.model.bean.BankResult;
import com.selbeno.loopinkit.model.bean.GPInfo;
import com.selbeno.loopinkit.model.bean.PayResult;
import com.selbeno.loopinkit.model.dao.GPDao;
import com.selbeno.loopinkit.presenter.BankPayPresenter;
import com.selbeno.loopinkit.view.activity.CommodityActivity;
import com.selbeno.loopinkit.view.activity.PayActivity;
import com.selbeno.loopinkit.view.activity.ViewUrlActivity;
import com.selbeno.loopinkit.view.fragment.PayCardFragment;
import com.selbeno.loopinkit.view.fragment.PayMethodFragment;
import com.selbeno.loopinkit.view.interfaces.IBankPayView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.BillingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends GameTest {
    /**
     * Toast text that marks the Google Play step as done. awaitPlay waits for it, and
     * backBeforeGooglePlayOpensCancelsThePurchase checks that it never shows.
     */
    private static final String NO_PLAY = "You dont have google play services installed, or you have to update it";
    /**
     * JUnit makes a new test instance for each test method, so every test starts with an empty
     * list.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Empty fields keep their separating spaces. Code 201 with an empty amount and currency gives
     * "201 X  ", ending in two spaces, and code 0 with an empty desc gives "0  1.99 USD".
     */
    private final PayCallback callback = result -> results.add(result.getCode() + " " + result.getDesc() + " " + result.getAmount() + " " + result.getCurrency());

    /**
     * Orders productId for game order "G1" and returns the PayActivity the library starts. The
     * wait means next never runs before that activity has been started.
     */
    private PayActivity payScreen(String productId) throws Exception {
        loggedIn("payer", "pw1");
        Loopin.getInstance().makePayment(game, "G1", productId, "T1", callback);
        Host.await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return next(PayActivity.class);
    }

    private static void tap(AdapterView<?> list, int position) throws Exception {
        // performItemClick needs the row's view, so a fresh one is built from the adapter with no
        // convertView, and position also serves as the id. idle then runs what the click posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Lets time pass until Google Play has been asked, which the screens do two seconds after the
     * order, and has answered as the billing stand-in does, or as no billing at all.
     */
    private static void awaitPlay() throws Exception {
        Host.await(() -> {
            // Each check advances the main looper by 500 ms of virtual time, so at least four
            // checks pass before the two-second delay is over. The loop ends only once the latest
            // toast is NO_PLAY.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return NO_PLAY.equals(toast());
        });
    }

    /**
     * Builds the result data of a successful purchase: response code 0, purchase JSON whose
     * developerPayload is orderId, and signature "sig-" + orderId. For example, paid("O1") gives
     * token "tok-O1" and signature "sig-O1", which later shows up in /notice/gp.
     */
    private static Intent paid(String orderId) {
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"purchaseToken\":\"tok-" + orderId + "\",\"developerPayload\":\"" + orderId + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "sig-" + orderId);
    }

    @Test
    public void loggedOutPaymentOnlyAsksToLogIn() throws Exception {
        // No loggedIn here, so makePayment only prompts for login: no pay-channel request is sent
        // and the callback is never called.
        Loopin.getInstance().makePayment(game, "G1", "1", "T1", callback);
        idle();
        assertEquals(string("loopin_login_confirm"), toast());
        assertTrue(Host.SERVER.received("/order/paychannels").isEmpty());
        assertTrue(results.isEmpty());
    }

    @Test
    public void productWithoutChannelsGives201() throws Exception {
        loggedIn("payer", "pw1");
        Loopin.getInstance().makePayment(game, "G1", "3", "T1", callback);
        Host.await(() -> !results.isEmpty());
        assertEquals("201 " + string("invalid_pay_channel") + "  ", results.get(0));
        assertEquals(string("invalid_pay_channel"), toast());
    }

    @Test
    public void serverErrorGivesItsStatusAndInfo() throws Exception {
        loggedIn("payer", "pw1");
        // The error's status becomes the code, and its info followed by the status in parentheses
        // becomes the desc. Status 20001 with info "Unknown product" gives "20001 Unknown
        // product(20001)", and amount and currency stay empty.
        Loopin.getInstance().makePayment(game, "G1", "9", "T1", callback);
        Host.await(() -> !results.isEmpty());
        assertEquals("20001 Unknown product(20001)  ", results.get(0));
    }

    @Test
    public void severalChannelsShowTheGridAndReportTheBeginning() throws Exception {
        PayActivity pay = payScreen("1");
        PayMethodFragment grid = (PayMethodFragment) pay.getSupportFragmentManager().findFragmentByTag(PayMethodFragment.class.getName());
        assertTrue(grid.isVisible());
        assertEquals(3, ((AdapterView<?>) view(pay, "loopin_gv_pay_method")).getAdapter().getCount());
        // The pay.begin report can arrive after the screen is up, so the test waits before reading
        // the first /system/private/stat request.
        Host.await(() -> !Host.SERVER.received("/system/private/stat").isEmpty());
        Map<String, String> report = Host.SERVER.received("/system/private/stat").get(0);
        assertEquals("pay.begin", report.get("point"));
        assertEquals("G1", report.get("gorderid"));
        assertEquals("1", report.get("productId"));
        assertEquals(user().getSid(), report.get("sid"));
    }

    @Test
    public void cardPayChecksItsFieldsAndPays() throws Exception {
        PayActivity pay = payScreen("1");
        // Grid position 1 is the card channel. Its fragment may be added later, hence the wait.
        tap(view(pay, "loopin_gv_pay_method"), 1);
        Host.await(() -> pay.getSupportFragmentManager().findFragmentByTag(PayCardFragment.class.getName()) != null);
        View root = pay.getWindow().getDecorView();
        // A click with a missing field only shows a toast. The number is checked before the
        // serial.
        click(root, "loopin_btn_pay_card");
        assertEquals(string("loopin_card_num_empty"), toast());
        type(root, "loopin_edt_pay_num", "1234567890");
        click(root, "loopin_btn_pay_card");
        assertEquals(string("loopin_card_serial_empty"), toast());
        type(root, "loopin_det_pay_serial", "9876543210");
        click(root, "loopin_btn_pay_card");
        Host.await(() -> !results.isEmpty());

        // Code 0, empty desc, and product "1"'s 1.99 USD. The charge names the card channel by
        // telco "viettel" and id 12.
        assertEquals("0  1.99 USD", results.get(0));
        Map<String, String> charge = Host.SERVER.received("/pay/nhantien/chargecard").get(0);
        assertEquals("viettel", charge.get("telco"));
        assertEquals("12", charge.get("paychannelid"));
        assertTrue(pay.isFinishing());
        boolean tracked = false;
        // Passes if any line under the AppsFlyerLib log tag starts with "trackEvent af_purchase".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerLib")) {
            tracked |= item.msg.startsWith("trackEvent af_purchase");
        }
        assertTrue(tracked);
    }

    @Test
    public void refusedCardShowsTheServerInfoAndGoesBackToTheGrid() throws Exception {
        PayActivity pay = payScreen("1");
        tap(view(pay, "loopin_gv_pay_method"), 1);
        Host.await(() -> pay.getSupportFragmentManager().findFragmentByTag(PayCardFragment.class.getName()) != null);
        View root = pay.getWindow().getDecorView();
        // Two digits get past the empty-field checks but are refused by the server. The screen
        // then removes the card fragment, which is what the wait watches for.
        type(root, "loopin_edt_pay_num", "12");
        type(root, "loopin_det_pay_serial", "34");
        click(root, "loopin_btn_pay_card");
        Host.await(() -> pay.getSupportFragmentManager().findFragmentByTag(PayCardFragment.class.getName()) == null);

        // The toast has the same "info(status)" form as in serverErrorGivesItsStatusAndInfo, and
        // no result reaches the callback.
        assertEquals("The card was refused(30001)", toast());
        assertTrue(pay.getSupportFragmentManager().findFragmentByTag(PayMethodFragment.class.getName()).isVisible());
        assertTrue(results.isEmpty());
    }

    @Test
    public void webPayReportsWhatThePageTells() throws Exception {
        PayActivity pay = payScreen("1");
        tap(view(pay, "loopin_gv_pay_method"), 2);
        Host.await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        ViewUrlActivity web = next(ViewUrlActivity.class);
        assertTrue(web.getIntent().getStringExtra("resultUrl").startsWith(Host.SERVER.baseUrl() + "/webpay/page?orderid="));
        WebView webView = view(web, "loopin_webView");

        // The code and msg parameters become the result. code=500 gives -1 and code=200 gives 0,
        // and msg is URL-decoded, so "Paid%20ok" becomes "Paid ok". Amount and currency come from
        // the order.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://pay.example/webpay/notification?code=500&msg=Declined");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://pay.example/webpay/notification?code=200&msg=Paid%20ok");
        // The interface is held only as Object, so its methods are called by reflection. Each
        // passes its two strings through as code and desc.
        Object js = shadowOf(webView).getJavascriptInterface("jsObject");
        js.getClass().getMethod("codaPayReturn", String.class, String.class).invoke(js, "7", "coda");
        js.getClass().getMethod("nhantienBankReturn", String.class, String.class).invoke(js, "8", "bank");
        idle();
        assertEquals("-1 Declined 1.99 USD", results.get(0));
        assertEquals("0 Paid ok 1.99 USD", results.get(1));
        assertEquals("7 coda 1.99 USD", results.get(2));
        assertEquals("8 bank 1.99 USD", results.get(3));
        // After a page from another host starts, the JavaScript call is ignored, so there are
        // still four results.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://other.example/pay", null);
        js.getClass().getMethod("codaPayReturn", String.class, String.class).invoke(js, "0", "forged");
        idle();
        assertEquals(4, results.size());

        // An sms: link is taken over by the client, which returns true and starts an ACTION_SENDTO
        // intent.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "sms:8088?body=PAY"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void singleGooglePlayChannelBuysTwoSecondsAfterTheOrder() throws Exception {
        BillingService.register(app());
        // Product "2" has Google Play as its only channel, so no grid tap is needed before the
        // purchase starts.
        PayActivity pay = payScreen("2");
        awaitPlay();
        assertEquals(1, Host.SERVER.received("/order/createOrder").size());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void cancelledGooglePlayClosesTheScreen() throws Exception {
        PayActivity pay = payScreen("2");
        shadowOf(pay).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void recreatedScreenKeepsItsOrder() throws Exception {
        loggedIn("payer", "pw1");
        Loopin.getInstance().makePayment(game, "G1", "2", "T1", callback);
        Host.await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // Built through an ActivityController rather than next, so that recreate can be called on
        // it.
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        Host.await(() -> Host.SERVER.received("/order/createOrder").size() == 1);
        pay.recreate();
        // Waits for the second stat request after recreation. The real-time sleep lets background
        // threads finish, and idle runs what they posted, so any second order would be counted
        // below.
        Host.await(() -> Host.SERVER.received("/system/private/stat").size() == 2);
        Thread.sleep(300);
        idle();
        assertEquals(1, Host.SERVER.received("/order/createOrder").size());
    }

    @Test
    public void orderWithoutTheServerEndsTheWait() throws Exception {
        loggedIn("payer", "pw1");
        Loopin.getInstance().makePayment(game, "G1", "2", "T1", callback);
        Host.await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        offline(() -> next(PayActivity.class));
    }

    @Test
    public void backBeforeGooglePlayOpensCancelsThePurchase() throws Exception {
        PayActivity pay = payScreen("1");
        tap(view(pay, "loopin_gv_pay_method"), 0);
        // Waits until the latest dialog is an LProgressDialog that has closed. The back press then
        // falls after the order step but within the two-second delay.
        Host.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.selbeno.loopinkit.widget.LProgressDialog
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        click(pay.getWindow().getDecorView(), "loopin_ib_pay_back");
        // Three seconds is past the delay, yet NO_PLAY must not show, so leaving the screen
        // stopped the Google Play request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(NO_PLAY, toast());
    }

    @Test
    public void withoutABillingServiceTheScreenSaysSo() throws Exception {
        PayActivity pay = payScreen("2");
        awaitPlay();
        assertEquals(1, Host.SERVER.received("/order/createOrder").size());
        // Same order and toast as singleGooglePlayChannelBuysTwoSecondsAfterTheOrder, but without
        // the registered service the screen stays open.
        assertFalse(pay.isFinishing());
    }

    @Test
    public void paidGooglePlayPurchaseIsStoredReportedAndSent() throws Exception {
        BillingService.register(app());
        PayActivity pay = payScreen("2");
        awaitPlay();
        shadowOf(pay).callOnActivityResult(1001, Activity.RESULT_OK, paid("O1"));
        // The purchase is already stored when callOnActivityResult returns. Once sent, it is
        // removed, and the store then reports null rather than an empty list, which the wait
        // relies on.
        assertEquals(1, GPDao.getInstance(app()).getInfos().size());
        Host.await(() -> !results.isEmpty() && GPDao.getInstance(app()).getInfos() == null);

        assertEquals("0  0.99 USD", results.get(0));
        Map<String, String> notice = Host.SERVER.received("/notice/gp").get(0);
        assertEquals("sig-O1", notice.get("signature"));
        // The notice carries paid("O1")'s signature and the Google Play channel id 11.
        assertEquals("11", notice.get("paychannelid"));
    }

    @Test
    public void gridGooglePlayPurchaseUsesTheSkuAndComesBackToItsPresenter() throws Exception {
        BillingService.register(app());
        PayActivity pay = payScreen("1");
        tap(view(pay, "loopin_gv_pay_method"), 0);
        awaitPlay();
        // REQUESTED_SKUS is static and never cleared here, so this test's SKU is the last entry,
        // not the first.
        assertEquals("gems_100", BillingService.REQUESTED_SKUS.get(BillingService.REQUESTED_SKUS.size() - 1));
        shadowOf(pay).callOnActivityResult(1001, Activity.RESULT_OK, paid("O2"));
        Host.await(() -> !results.isEmpty() && !Host.SERVER.received("/notice/gp").isEmpty());

        assertEquals("0  1.99 USD", results.get(0));
        assertEquals("11", Host.SERVER.received("/notice/gp").get(0).get("paychannelid"));
    }

    @Test
    public void initSendsEachStoredPurchaseWithItsSignature() throws Exception {
        GPDao.getInstance(app()).insertInfo(new GPInfo("{\"purchaseToken\":\"a\"}", "sig-a", "Oa", "11"));
        GPDao.getInstance(app()).insertInfo(new GPInfo("{\"purchaseToken\":\"b\"}", "sig-b", "Ob", "11"));
        Host.reset();
        Loopin.getInstance().init(game);
        // init sends each stored purchase and empties the store.
        Host.await(() -> GPDao.getInstance(app()).getInfos() == null);

        List<Map<String, String>> notices = Host.SERVER.received("/notice/gp");
        assertEquals(2, notices.size());
        // Only the prefix is checked, so the test holds whichever of "sig-a" and "sig-b" is sent
        // first.
        assertTrue(notices.get(0).get("signature").startsWith("sig-"));
        assertTrue(notices.get(1).get("signature").startsWith("sig-"));
    }

    @Test
    public void payCenterSellsGooglePlayProductsAndOpensGuides() throws Exception {
        BillingService.register(app());
        loggedIn("payer", "pw1");
        List<String> centerResults = new ArrayList<>();
        Loopin.getInstance().openPayCenter("CTX1", "", result -> centerResults.add(result.getCode() + " " + result.getAmount()));
        Host.await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        CommodityActivity center = next(CommodityActivity.class);
        ListView categories = view(center, "loopin_lv_pay_method");
        assertEquals(2, categories.getAdapter().getCount());
        assertEquals(app().getResources().getColor(app().getResources().getIdentifier("white100", "color", app().getPackageName())),
                ((android.widget.TextView) view(categories.getAdapter().getView(0, null, categories), "loopin_tv_pay_method")).getCurrentTextColor());
        ListView products = view(center, "lv_commodity");
        assertEquals(1, products.getAdapter().getCount());

        tap(products, 0);
        // The only product's order carries the context given to openPayCenter and product id 101.
        Host.await(() -> !Host.SERVER.received("/order/createGameOrder").isEmpty());
        Map<String, String> order = Host.SERVER.received("/order/createGameOrder").get(0);
        assertEquals("CTX1", order.get("context"));
        assertEquals("101", order.get("productID"));
        awaitPlay();
        // The cancelled result adds nothing to centerResults, since get(0) below holds the paid
        // one.
        shadowOf(center).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
        shadowOf(center).callOnActivityResult(1001, Activity.RESULT_OK, paid("O3"));
        Host.await(() -> !centerResults.isEmpty());
        assertEquals("0 0.99", centerResults.get(0));

        // The second category's first product opens /game/guide with guide id 201, the context and
        // the user's uid.
        tap(categories, 1);
        tap((ListView) view(center, "lv_commodity"), 0);
        String guide = next(ViewUrlActivity.class).getIntent().getStringExtra("resultUrl");
        assertTrue(guide, guide.startsWith(Host.SERVER.baseUrl() + "/game/guide?"));
        assertTrue(guide, guide.contains("guide_id=201") && guide.contains("context=CTX1") && guide.contains("uid=" + user().getUid()));
    }

    @Test
    public void makeWebOpensTheGuidePage() throws Exception {
        loggedIn("payer", "pw1");
        Loopin.getInstance().makeWeb(game, "GAME7", "GUIDE3", "T9", callback);
        String url = next(ViewUrlActivity.class).getIntent().getStringExtra("resultUrl");
        assertTrue(url, url.startsWith(Host.SERVER.baseUrl() + "/game/guide?"));
        for (String part : new String[]{"guide_id=GUIDE3", "game_id=GAME7", "time=T9", "uid=" + user().getUid(), "sign=", "package="}) {
            assertTrue(url, url.contains(part));
        }
    }

    @Test
    public void bankPayGivesTheBankPageOrTheError() throws Exception {
        final List<String> seen = new ArrayList<>();
        // Records the bank URL on success and the message on failure, so seen shows which path
        // each payBank call took.
        BankPayPresenter presenter = new BankPayPresenter(new IBankPayView() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onPaySuccess(BankResult result) {
                seen.add(result.getUrl());
            }

            @Override
            public void onPayFailed(String msg) {
                seen.add(msg);
            }
        });
        // Gets a real order id by posting directly and reading data.orderid from the JSON reply.
        String order = new com.google.gson.JsonParser().parse(Host.post("/order/createOrder", "productID=1&pay_channel_id=12"))
                .getAsJsonObject().getAsJsonObject("data").get("orderid").getAsString();

        presenter.payBank("12", "VCB", order);
        // Each wait ends before the next call, so seen.get(0) belongs to the created order and
        // seen.get(1) to "unknown".
        Host.await(() -> seen.size() == 1);
        presenter.payBank("12", "VCB", "unknown");
        Host.await(() -> seen.size() == 2);
        assertTrue(seen.get(0), seen.get(0).startsWith(Host.SERVER.baseUrl() + "/webpay/bank?orderid=" + order));
        assertNotNull(seen.get(1));
        assertTrue(seen.get(1), seen.get(1).contains("Unknown order"));
    }
}
