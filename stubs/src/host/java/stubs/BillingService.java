package stubs;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Play Store's in-app billing service, which is not part of this library. It
 * answers unpaid: nobody owns anything, nothing can be consumed, and getBuyIntent answers
 * BILLING_UNAVAILABLE with no buy intent. register() installs it the way the device would, for the
 * host side under Robolectric (tests and the start example).
 */
public class BillingService extends Service {
    public static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_NOT_OWNED = 8;
    /**
     * The SKU of each buy intent asked for, in order.
     */
    public static final List<String> REQUESTED_SKUS = new ArrayList<>();

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", 0);
            owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            return owned;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return ITEM_NOT_OWNED;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            REQUESTED_SKUS.add(sku);
            Bundle refused = new Bundle();
            refused.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return refused;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Makes the billing bind intent resolve to this service and bind to its binder.
     */
    public static void register(Application application) {
        ComponentName component = new ComponentName(application, BillingService.class);
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(application.getPackageManager()).addIntentFilterForService(component, new IntentFilter(BIND));
        IBinder bound = Robolectric.setupService(BillingService.class).onBind(new Intent(BIND));
        shadowOf(application).setComponentNameAndServiceForBindService(component, bound);
    }
}
