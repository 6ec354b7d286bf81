/*
 * Covers three parts of the tracker. TrackerLog lets only info through unless enabled. Purchases
 * reported through onActivityResult or onPurchasesUpdated are matched with SKU details from a fake
 * billing service before being tracked. The measurement connector is one instance per app and
 * turns measurement on when a data-collection change arrives.
 */
package com.my.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.AnalyticsConnectorImpl;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Subscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public final class TrackerTest {

    @Test
    public void onlyInfoIsLoggedOutsideDebugMode() {
        List<String> lines = new ArrayList<>();
        TrackerLog.handler = new LogHandler() {
            public void d(String message) { lines.add("d " + message); }
            public void i(String message) { lines.add("i " + message); }
            public void e(String message) { lines.add("e " + message); }
            public void e(String message, Throwable t) { lines.add("e " + message + " " + t.getMessage()); }
        };
        // Each pass logs every level once; with debug off even errors are dropped and only info
        // reaches the handler.
        for (boolean debug : new boolean[]{false, true}) {
            TrackerLog.enabled = debug;
            TrackerLog.debug("one");
            TrackerLog.info(null);
            TrackerLog.error("three");
            TrackerLog.exception("four", new Exception("cause"));
        }
        // One line comes from the pass with debug off and four from the pass with it on, with the
        // exception's message appended to the last.
        assertEquals(Arrays.asList("i null", "d one", "i null", "e three", "e four cause"), lines);
        // TrackerLog's handler and flag are static, so they are put back for the tests that
        // follow.
        TrackerLog.handler = null;
        TrackerLog.enabled = false;
    }

    @Test
    public void purchasesAreMatchedWithSkuDetailsAndTracked() throws Exception {
        List<String> calls = new ArrayList<>();
        IInAppBillingService.Stub service = new IInAppBillingService.Stub() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                ArrayList<String> ids = skus.getStringArrayList("ITEM_ID_LIST");
                calls.add(apiVersion + " " + packageName + " " + type + " " + ids);
                ArrayList<String> details = new ArrayList<>();
                // Details come back for every id except "unknown", so that purchase has nothing to
                // be matched with.
                ids.stream().filter(id -> !id.equals("unknown")).forEach(id -> details.add("{\"productId\":\"" + id + "\",\"price\":\"1.99\"}"));
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 0);
                answer.putStringArrayList("DETAILS_LIST", details);
                return answer;
            }
        };
        // Makes binding the billing intent connect to the fake service under a made-up component
        // name.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), service);

        assertTrue(MyTracker.onActivityResult(Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gold\",\"orderId\":\"o1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "sig1")));
        // Runs the work queued on the main looper, where Robolectric delivers the service
        // connection, so the first purchase is handled before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> purchases = Arrays.asList(
                new Purchase("{\"productId\":\"club\",\"autoRenewing\":false}", "sig2"),
                new Purchase("{\"productId\":\"unknown\"}", "sig3"));
        assertTrue(MyTracker.onPurchasesUpdated(0, purchases));
        shadowOf(Looper.getMainLooper()).idle();

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Gold and unknown are looked up as inapp, and club, the only purchase data with an
        // autoRenewing field, as subs, with the in-app batch first. Every call uses API version 3.
        assertEquals(Arrays.asList("3 " + pkg + " inapp [gold]", "3 " + pkg + " inapp [unknown]", "3 " + pkg + " subs [club]"), calls);
        List<MyTracker.Event> events = MyTracker.getTrackedEvents();
        // Unknown got no details and is not tracked.
        assertEquals(2, events.size());
        assertPurchase(events.get(0), "gold", "{\"productId\":\"gold\",\"orderId\":\"o1\"}", "sig1");
        assertPurchase(events.get(1), "club", "{\"productId\":\"club\",\"autoRenewing\":false}", "sig2");
        // Two service connections end unbound.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    private static void assertPurchase(MyTracker.Event event, String sku, String data, String signature) {
        assertEquals("purchase {purchase_data=" + data + ", signature=" + signature + ", sku_details={\"productId\":\""
                + sku + "\",\"price\":\"1.99\"}}", event.name + " " + new java.util.TreeMap<>(event.params));
    }

    @Test
    public void measurementConnectorIsOneInstanceFollowingDataCollectionEvents() throws Exception {
        List<EventHandler> handlers = new ArrayList<>();
        Subscriber subscriber = (type, executor, handler) -> {
            assertSame(DataCollectionDefaultChange.class, type);
            // Each registered handler forwards the event through the executor the connector
            // passed.
            handlers.add(event -> executor.execute(() -> handler.handle(event)));
        };
        FirebaseApp app = new FirebaseApp(true, false);
        Object connector = AnalyticsConnectorImpl.getInstance(app, RuntimeEnvironment.getApplication(), subscriber);
        // A second getInstance returns the same connector and subscribes nothing more, so there is
        // one handler.
        assertSame(connector, AnalyticsConnectorImpl.getInstance(app, RuntimeEnvironment.getApplication(), subscriber));
        assertEquals(1, handlers.size());

        Field field = AnalyticsConnectorImpl.class.getDeclaredField("appMeasurement");
        field.setAccessible(true);
        AppMeasurement measurement = (AppMeasurement) field.get(connector);
        assertFalse(measurement.isMeasurementEnabled());
        // The check right after handle passes only if the connector's executor has run the task by
        // then.
        handlers.get(0).handle(new Event(new DataCollectionDefaultChange(true)));
        assertTrue(measurement.isMeasurementEnabled());
    }
}
