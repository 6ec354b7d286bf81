/*
 * Turns completed in-app purchases into tracker purchase events by pairing each purchase's JSON
 * and signature with the store's product details. Purchases arrive either as activity-result
 * extras through onActivityResult or as Play Billing library objects through onPurchasesUpdated,
 * which reads them with PurchaseReflector. Both paths feed processPurchases, which parses the
 * JSON, splits products into one-time and subscription lists and asks BillingServiceReflector to
 * bind to the Play Store billing service. On connection, SkuDetailsConnection fetches details for
 * both lists and passes them through SkuDetailsCallback to mergeSkuDetails, which reports each
 * matched purchase to DefaultTracker.trackPurchase. Both reflectors are looked up lazily, once per
 * helper.
 */
package com.my.tracker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class BillingHelper {

    /**
     * Success value compared against both the response code passed to onPurchasesUpdated and the
     * RESPONSE_CODE entry of each details bundle.
     */
    private static final int BILLING_OK_RESPONSE_CODE = 0;
    /**
     * Action and target package for the billing service intent built in requestSkuDetails; setting
     * the package makes the intent explicit, which bindService requires on Android 5.0 and later.
     */
    private static final String BILLING_SERVICE_BIND_STRING = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String PLAY_MARKET_PACKAGE = "com.android.vending";

    /**
     * Application context, so the helper can outlive the activity that created it and can bind and
     * unbind the service from a later callback.
     */
    private final Context context;
    private final DefaultTracker tracker;

    /**
     * Set before create is attempted, so a lookup that yields null is not retried and later calls
     * stop at the null check on purchaseReflector.
     */
    private boolean purchaseInitialized;
    private PurchaseReflector purchaseReflector;

    /**
     * Same one-shot pattern as purchaseInitialized, for the service reflector used by
     * processPurchases.
     */
    private boolean serviceInitialized;
    private BillingServiceReflector billingService;

    BillingHelper(Context context, DefaultTracker tracker) {
        this.context = context.getApplicationContext();
        this.tracker = tracker;
    }

    /**
     * Handles the result of a purchase flow launched from an activity: only RESULT_OK with a
     * non-null intent goes on, and its two extras form a single data-signature pair. Either extra
     * may be absent, in which case processPurchases skips the pair. The return value is that of
     * processPurchases, so it shows whether binding started, not whether anything was tracked.
     */
    boolean onActivityResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            TrackerLog.debug("Result code isn't equal to RESULT_OK");
            return false;
        }
        if (data == null) {
            TrackerLog.debug("Empty intent has been received");
            return false;
        }
        List<Pair<String, String>> purchaseDataSignaturePairs = new ArrayList<>();
        purchaseDataSignaturePairs.add(
                new Pair<>(
                        data.getStringExtra("INAPP_PURCHASE_DATA"),
                        data.getStringExtra("INAPP_DATA_SIGNATURE")
                )
        );
        return processPurchases(purchaseDataSignaturePairs);
    }

    /**
     * Accepts the purchase list from a Play Billing library listener, typed as Object so this
     * class needs no compile-time dependency on that library. Returns false for a non-OK code, a
     * null or empty list, an unavailable Purchase class, or when no purchase yields a pair.
     */
    boolean onPurchasesUpdated(int responseCode, List<Object> purchases) {
        if (responseCode != BILLING_OK_RESPONSE_CODE) {
            TrackerLog.debug("Response code isn't equal to BILLING_OK_RESPONSE_CODE");
            return false;
        }
        if (purchases == null || purchases.isEmpty()) {
            TrackerLog.debug("Null or empty purchases list has been received");
            return false;
        }
        if (!purchaseInitialized) {
            TrackerLog.debug("Initializing purchase class helper");
            purchaseInitialized = true;
            purchaseReflector = PurchaseReflector.create(context);
        }
        if (purchaseReflector == null) {
            TrackerLog.debug("Can't access purchase information with reflection");
            return false;
        }
        List<Pair<String, String>> purchaseDataSignaturePairs = new ArrayList<>();
        for (Object purchase : purchases) {
            if (purchase == null) {
                TrackerLog.debug("Null object in purchases list");
                continue;
            }
            // Exact class equality, so subclasses and other types are logged and skipped instead
            // of being passed to the reflected getters.
            if (!purchase.getClass().equals(purchaseReflector.purchaseClass)) {
                TrackerLog.debug("Type of object in purchases list isn't equal to com.android.billingclient.api.Purchase");
                TrackerLog.debug("Type of object is " + purchase.getClass().getName());
                continue;
            }
            // A failure reading one purchase drops only that purchase; the loop continues with the
            // rest.
            try {
                purchaseDataSignaturePairs.add(
                        new Pair<>(
                                purchaseReflector.getOriginalJson(purchase),
                                purchaseReflector.getSignature(purchase)
                        )
                );
            } catch (Throwable t) {
                TrackerLog.exception("Exception occurred while retrieving purchase information with reflection", t);
            }
        }
        // Example: three entries where one is null and one is a foreign type leave one pair, which
        // is processed; if all three are skipped, processPurchases is never called.
        if (!purchaseDataSignaturePairs.isEmpty()) {
            return processPurchases(purchaseDataSignaturePairs);
        }
        TrackerLog.debug("Skip empty PURCHASE_DATA - DATA_SIGNATURE list");
        return false;
    }

    /**
     * Validates each pair, sorts it into one-time or subscription lists and starts the
     * asynchronous details request. Returns the result of bindService, so true means a callback is
     * expected later, not that any purchase was tracked.
     */
    private boolean processPurchases(List<Pair<String, String>> purchaseDataSignaturePairs) {
        if (!serviceInitialized) {
            TrackerLog.debug("Initializing billing service helper");
            serviceInitialized = true;
            billingService = BillingServiceReflector.create(context);
        }
        if (billingService == null) {
            TrackerLog.debug("Can't access billing information with reflection");
            return false;
        }
        TrackerLog.debug("Preparing data to requesting sku details");
        // Each pair list runs alongside the product id list of the same kind: the ids go into the
        // store request and the pairs are matched against its answer in mergeSkuDetails.
        final List<Pair<JSONObject, String>> inAppPurchaseDataSignaturePairs = new ArrayList<>();
        final List<Pair<JSONObject, String>> subsPurchaseDataSignaturePairs = new ArrayList<>();
        ArrayList<String> inAppProductIds = new ArrayList<>();
        ArrayList<String> subsProductIds = new ArrayList<>();
        for (Pair<String, String> pair : purchaseDataSignaturePairs) {
            String purchaseData = pair.first;
            // Both the data and the signature must be non-empty; a pair missing either is dropped
            // before any parsing.
            if (TextUtils.isEmpty(purchaseData)) {
                TrackerLog.debug("Skip purchase pair because empty purchase data");
                continue;
            }
            String dataSignature = pair.second;
            if (TextUtils.isEmpty(dataSignature)) {
                TrackerLog.debug("Skip purchase entity because empty data signature");
                continue;
            }
            try {
                // Malformed JSON throws here and is caught below, dropping only this pair.
                JSONObject json = new JSONObject(purchaseData);
                String productId = json.optString("productId");
                if (TextUtils.isEmpty(productId)) {
                    TrackerLog.debug("Skip purchase pair because productId is empty");
                    continue;
                }
                Pair<JSONObject, String> resultPair = new Pair<>(json, dataSignature);
                // The presence of the autoRenewing key, whatever its value, marks a subscription.
                // Example: {"productId":"p","autoRenewing":false} goes to the subscription lists,
                // while {"productId":"p"} goes to the in-app lists.
                if (json.has("autoRenewing")) {
                    subsPurchaseDataSignaturePairs.add(resultPair);
                    subsProductIds.add(productId);
                    TrackerLog.debug("New Subs productId for sku details is added to request: " + productId);
                } else {
                    inAppPurchaseDataSignaturePairs.add(resultPair);
                    inAppProductIds.add(productId);
                    TrackerLog.debug("New InApp productId for sku details is added to request: " + productId);
                }
            } catch (JSONException e) {
                TrackerLog.exception("Converting purchase data to JSON failed", e);
            }
        }
        // Binds even when both id lists ended up empty; the connection then fetches nothing and
        // the callback receives two null maps, so nothing is tracked. The anonymous callback keeps
        // the final pair lists until the connection answers.
        return billingService.requestSkuDetails(
                context,
                inAppProductIds,
                subsProductIds,
                new SkuDetailsCallback() {
                    @Override
                    public void onSkuDetailsLoaded(
                            Map<String, JSONObject> inAppSkuDetailsMap,
                            Map<String, JSONObject> subsSkuDetailsMap
                    ) {

                        // A null map means the fetch for that type was skipped or failed; each
                        // type is merged on its own, so a failure for one does not block the
                        // other.
                        if (inAppSkuDetailsMap != null && !inAppSkuDetailsMap.isEmpty()) {
                            mergeSkuDetails(inAppPurchaseDataSignaturePairs, inAppSkuDetailsMap);
                        } else {
                            TrackerLog.debug("Skip merging inApp pairs due to null or empty sku details map");
                        }

                        if (subsSkuDetailsMap != null && !subsSkuDetailsMap.isEmpty()) {
                            mergeSkuDetails(subsPurchaseDataSignaturePairs, subsSkuDetailsMap);
                        } else {
                            TrackerLog.debug("Skip merging subscription pairs due to null or empty sku details map");
                        }
                    }
                }
        );
    }

    /**
     * Looks up each purchase's productId in the details map and tracks only purchases that have a
     * match. The lookup is per purchase, so two purchases of the same product with one details
     * entry produce two trackPurchase calls, while a purchase whose id is absent from the map is
     * logged and dropped.
     */
    void mergeSkuDetails(
            List<Pair<JSONObject, String>> purchaseDataSignaturePairs,
            Map<String, JSONObject> productIdsDetailsMap
    ) {
        TrackerLog.debug("Iterating through data-signature list and matching items with sku details");
        for (Pair<JSONObject, String> dataSignaturePair : purchaseDataSignaturePairs) {
            JSONObject purchaseDataObject = dataSignaturePair.first;
            String dataSignature = dataSignaturePair.second;
            String productId = purchaseDataObject.optString("productId");
            TrackerLog.debug("Searching sku details for productId: " + productId);
            JSONObject skuDetailsObject = productIdsDetailsMap.get(productId);
            if (skuDetailsObject == null) {
                TrackerLog.debug("Skip purchase data-signature item because sku details isn't found");
                continue;
            }
            TrackerLog.debug("Tracking purchase for productId: " + productId);
            tracker.trackPurchase(skuDetailsObject, purchaseDataObject, dataSignature, null);
        }
    }

    /**
     * ServiceConnection that carries one request's ids and callback: once connected it fetches
     * both product types, delivers the result and unbinds itself.
     */
    static final class SkuDetailsConnection implements ServiceConnection {

        private final Context context;
        private final Method asInterfaceMethod;
        private final Method getSkuDetailsMethod;
        private final ArrayList<String> inAppProductIds;
        private final ArrayList<String> subsProductIds;
        private final SkuDetailsCallback callback;

        SkuDetailsConnection(
                Context context,
                Method asInterfaceMethod,
                Method getSkuDetailsMethod,
                ArrayList<String> inAppProductIds,
                ArrayList<String> subsProductIds,
                SkuDetailsCallback callback
        ) {

            this.context = context;
            this.asInterfaceMethod = asInterfaceMethod;
            this.getSkuDetailsMethod = getSkuDetailsMethod;
            this.inAppProductIds = inAppProductIds;
            this.subsProductIds = subsProductIds;
            this.callback = callback;
        }

        /**
         * Builds the ITEM_ID_LIST request, invokes the service's getSkuDetails reflectively and
         * indexes the returned DETAILS_LIST by productId. Returns null for an empty id list, an
         * invocation error, a null bundle, a non-OK response code, a null or empty list, or when
         * no entry has a productId, so callers get either null or a non-empty map.
         */
        private Map<String, JSONObject> fetchSkuDetails(Context context, Object service, String itemType, ArrayList<String> productIds) {
            if (productIds.isEmpty()) {
                TrackerLog.debug("Skip purchase type " + itemType + " because productIds list is empty");
                return null;
            }
            final Bundle request = new Bundle();
            request.putStringArrayList("ITEM_ID_LIST", productIds);
            Bundle skuDetails;
            try {
                TrackerLog.debug("Retrieving skuDetails for type: " + itemType + " and products: " + TextUtils.join(",", productIds));
                skuDetails = (Bundle) getSkuDetailsMethod.invoke(service, 3, context.getPackageName(), itemType, request);
            } catch (Exception e) {
                TrackerLog.exception("Error occurred while retrieving skuDetails", e);
                return null;
            }
            if (skuDetails == null) {
                TrackerLog.debug("Sku details object is null");
                return null;
            }
            TrackerLog.debug("Sku details is successfully retrieved");
            // Bundle.getInt returns 0 when the key is absent, so a bundle without RESPONSE_CODE is
            // treated as success.
            int responseCode = skuDetails.getInt("RESPONSE_CODE");
            if (responseCode != BILLING_OK_RESPONSE_CODE) {
                TrackerLog.debug("Error occurred while retrieving sku details");
                TrackerLog.debug("Response code: " + responseCode);
                return null;
            }
            TrackerLog.debug("Receiving DETAILS_LIST");
            ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
            if (detailsList == null || detailsList.isEmpty()) {
                TrackerLog.debug("Null or empty DETAILS_LIST has been received");
                return null;
            }
            TrackerLog.debug("Iterating through sku details list");
            Map<String, JSONObject> productDetailsMap = new HashMap<>();
            // Entries that fail to parse or lack a productId are skipped one by one; if two
            // entries share a productId, the later one replaces the earlier in the map.
            for (String skuDetailsString : detailsList) {
                try {
                    TrackerLog.debug("Creating JSON object from sku details string");
                    JSONObject skuDetailsObject = new JSONObject(skuDetailsString);
                    String productId = skuDetailsObject.optString("productId");
                    if (TextUtils.isEmpty(productId)) {
                        TrackerLog.debug("Skip sku result object because productId is null or empty");
                        continue;
                    }
                    TrackerLog.debug("Sku details for productId " + productId + " is found");
                    productDetailsMap.put(productId, skuDetailsObject);
                } catch (JSONException e) {
                    TrackerLog.exception("Error occurred while converting skuDetails to JSON", e);
                }
            }
            if (productDetailsMap.isEmpty()) {
                TrackerLog.debug("Sku details haven't been found for productIds: " + TextUtils.join(",", productIds));
                return null;
            }
            return productDetailsMap;
        }

        // Called to notify that a connection to the service has been established.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Runs the in-app fetch, then the subscription fetch, and calls the callback once with
            // both results, either of which may be null. If asInterface returns null or an
            // exception escapes, the callback is not called and nothing from this request is
            // tracked.
            try {
                TrackerLog.debug("Connection with billing service is established");
                TrackerLog.debug("Casting service to interface via asInterface() method");
                // asInterface is static, hence the null receiver; it wraps the raw binder in the
                // service interface that getSkuDetails is then invoked on.
                Object service = asInterfaceMethod.invoke(null, binder);
                if (service != null) {
                    TrackerLog.debug("Requesting InApp sku details information");
                    Map<String, JSONObject> inAppMap = fetchSkuDetails(context, service, "inapp", inAppProductIds);
                    TrackerLog.debug("Requesting subscriptions sku details information");
                    Map<String, JSONObject> subsMap = fetchSkuDetails(context, service, "subs", subsProductIds);
                    callback.onSkuDetailsLoaded(inAppMap, subsMap);
                } else {
                    TrackerLog.debug("Null object has been returned as result of asInterface() method invocation");
                }
            } catch (Exception e) {
                TrackerLog.exception("Exception occurred while processing purchases", e);
            } finally {
                // Unbinding in finally releases the binding on every path, exceptions included, so
                // each connection serves one request.
                context.unbindService(this);
            }
        }

        // Called when a connection to the service has been lost.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; the result is delivered and the binding released inside
            // onServiceConnected.
            TrackerLog.debug("Billing service disconnected");
        }
    }

    /**
     * Receives the two details maps, each possibly null, from onServiceConnected; processPurchases
     * supplies the implementation that merges them into tracked purchases.
     */
    private interface SkuDetailsCallback {
        void onSkuDetailsLoaded(
                Map<String, JSONObject> inAppSkuDetailsMap,
                Map<String, JSONObject> subsSkuDetailsMap
        );
    }

    /**
     * Reflective access to the Play Billing library's Purchase class.
     */
    private static final class PurchaseReflector {

        /**
         * Package-visible so onPurchasesUpdated can compare each purchase's runtime class against
         * it directly.
         */
        final Class<?> purchaseClass;

        private final Method getOriginalJsonMethod;

        private final Method getSignatureMethod;

        private PurchaseReflector(
                Class<?> purchaseClass,
                Method getOriginalJsonMethod,
                Method getSignatureMethod
        ) {
            this.purchaseClass = purchaseClass;
            this.getOriginalJsonMethod = getOriginalJsonMethod;
            this.getSignatureMethod = getSignatureMethod;
        }

        /**
         * Resolves the Purchase class through the app's class loader along with its two getters,
         * returning null if any step fails. methodName records which getter was being looked up,
         * so a NoSuchMethodException is reported by name; a missing class or method goes to
         * TrackerLog.error, any other failure to TrackerLog.exception.
         */
        static PurchaseReflector create(Context context) {
            String methodName = "";
            String missingMethodText;
            try {
                TrackerLog.debug("Accessing default class loader at context");
                ClassLoader classLoader = context.getClassLoader();
                if (classLoader == null) {
                    TrackerLog.debug("Class loader is null");
                    return null;
                }
                TrackerLog.debug("Trying to load class: com.android.billingclient.api.Purchase");
                // Succeeds only when the Play Billing library is on the app's class path;
                // otherwise ClassNotFoundException leads to the catch below.
                Class<?> purchaseClass = classLoader.loadClass("com.android.billingclient.api.Purchase");
                if (purchaseClass == null) {
                    TrackerLog.debug("Class com.android.billingclient.api.Purchase isn't found");
                    return null;
                }
                TrackerLog.debug("Trying to find method: getOriginalJson");
                methodName = "getOriginalJson";
                final Method getOriginalJsonMethod = purchaseClass.getMethod("getOriginalJson");
                if (getOriginalJsonMethod == null) {
                    TrackerLog.debug("getOriginalJson isn't found at com.android.billingclient.api.Purchase");
                    return null;
                }
                TrackerLog.debug("Trying to find method: getSignature");
                methodName = "getSignature";
                final Method getSignatureMethod = purchaseClass.getMethod("getSignature");
                if (getSignatureMethod == null) {
                    TrackerLog.debug("getSignature isn't found at com.android.billingclient.api.Purchase");
                    return null;
                }
                TrackerLog.debug("Necessary information about com.android.billingclient.api.Purchase has been found");
                return new PurchaseReflector(purchaseClass, getOriginalJsonMethod, getSignatureMethod);
            } catch (ClassNotFoundException e) {
                missingMethodText = "com.android.billingclient.api.Purchase isn't found";
            } catch (NoSuchMethodException e) {
                missingMethodText = methodName + " isn't found at com.android.billingclient.api.Purchase";
            } catch (Throwable t) {
                TrackerLog.exception("Exception occurred while accessing Play Billing information via reflection", t);
                return null;
            }
            TrackerLog.error(missingMethodText);
            return null;
        }

        /**
         * Invocation errors propagate to the caller, which in onPurchasesUpdated catches them per
         * purchase.
         */
        String getOriginalJson(Object purchaseInstance) throws IllegalAccessException, InvocationTargetException {
            TrackerLog.debug("Receiving purchase original JSON");
            return (String) getOriginalJsonMethod.invoke(purchaseInstance);
        }

        String getSignature(Object purchaseInstance) throws IllegalAccessException, InvocationTargetException {
            TrackerLog.debug("Receiving purchase signature");
            return (String) getSignatureMethod.invoke(purchaseInstance);
        }
    }

    /**
     * Reflective access to the IInAppBillingService stub, used to request sku details.
     */
    private static final class BillingServiceReflector {

        /**
         * Both methods are resolved once on the Stub class and handed to every connection this
         * reflector creates.
         */
        private final Method asInterfaceMethod;

        private final Method getSkuDetailsMethod;

        private BillingServiceReflector(
                Method asInterfaceMethod,
                Method getSkuDetailsMethod
        ) {
            this.asInterfaceMethod = asInterfaceMethod;
            this.getSkuDetailsMethod = getSkuDetailsMethod;
        }

        /**
         * Mirrors PurchaseReflector.create for the billing service stub: resolves the Stub class
         * with its asInterface and getSkuDetails methods, returns null on any failure and names
         * the failed method through methodName.
         */
        static BillingServiceReflector create(Context context) {
            String methodName = "";
            String missingMethodText;
            try {
                TrackerLog.debug("Accessing default class loader at context");
                ClassLoader classLoader = context.getClassLoader();
                if (classLoader == null) {
                    TrackerLog.debug("Class loader is null");
                    return null;
                }
                TrackerLog.debug("Trying to load class: com.android.vending.billing.IInAppBillingService$Stub");
                Class<?> stubClass = classLoader.loadClass("com.android.vending.billing.IInAppBillingService$Stub");
                if (stubClass == null) {
                    TrackerLog.debug("com.android.vending.billing.IInAppBillingService$Stub isn't found");
                    return null;
                }
                TrackerLog.debug("Trying to find method: asInterface");
                methodName = "asInterface";
                final Method asInterfaceMethod = stubClass.getMethod("asInterface", IBinder.class);
                if (asInterfaceMethod == null) {
                    TrackerLog.debug("asInterface isn't found at com.android.vending.billing.IInAppBillingService$Stub");
                    return null;
                }
                TrackerLog.debug("Trying to find method: getSkuDetails");
                methodName = "getSkuDetails";
                // The parameter types must match the declared signature exactly, since getMethod
                // resolves by name and parameter types.
                final Method getSkuDetailsMethod = stubClass.getMethod(
                        "getSkuDetails",
                        int.class, String.class, String.class, Bundle.class
                );
                if (getSkuDetailsMethod == null) {
                    TrackerLog.debug("getSkuDetails isn't found at com.android.vending.billing.IInAppBillingService$Stub");
                    return null;
                }
                TrackerLog.debug("Necessary information about com.android.vending.billing.IInAppBillingService$Stub has been found");
                return new BillingServiceReflector(
                        asInterfaceMethod,
                        getSkuDetailsMethod
                );
            } catch (ClassNotFoundException e) {
                missingMethodText = "com.android.vending.billing.IInAppBillingService$Stub isn't found";
            } catch (NoSuchMethodException e) {
                missingMethodText = methodName + " isn't found at com.android.vending.billing.IInAppBillingService$Stub";
            } catch (Throwable t) {
                TrackerLog.exception("Exception occurred while accessing Play Billing information via reflection", t);
                return null;
            }
            TrackerLog.error(missingMethodText);
            return null;
        }

        /**
         * Creates a fresh connection per call and starts an asynchronous bind with
         * BIND_AUTO_CREATE. When bindService returns false, no connection is established, so the
         * callback does not run for this request.
         */
        boolean requestSkuDetails(
                Context context,
                ArrayList<String> inAppProductIds,
                ArrayList<String> subsProductIds,
                SkuDetailsCallback callback
        ) {
            TrackerLog.debug("Requesting sku details");
            final SkuDetailsConnection connection = new SkuDetailsConnection(
                    context,
                    asInterfaceMethod,
                    getSkuDetailsMethod,
                    inAppProductIds,
                    subsProductIds,
                    callback
            );
            final Intent intent = new Intent(BILLING_SERVICE_BIND_STRING);
            intent.setPackage(PLAY_MARKET_PACKAGE);
            return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }
}
