/*
 * Robolectric tests of the billing bridge, driving AppBillingManager and AppBillingUtil through
 * their static entry points and checking the call strings recorded in NativeSide.calls. Purchase
 * updates are fed in directly as built BillingResults, and receipts are queued as if returned in
 * an activity result. Asynchronous outcomes are awaited by polling while the main looper runs.
 */
package com.zensavio.gpublib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import nativeside.NativeSide;

import org.cocos2dx.cpp.LaunchedApp;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class AppBillingTest extends LaunchedApp {
    /**
     * This is a receipt template: purchaseState and developerPayload are filled in by
     * String.format, while the product gem1 and the token tok1 stay fixed.
     */
    private static final String RECEIPT = "{\"productId\":\"gem1\",\"purchaseToken\":\"tok1\",\"purchaseState\":%d,\"developerPayload\":\"%s\"}";

    /**
     * The manager keeps its queue, setup and pending flags in statics that outlive a single test,
     * so each test starts from reset values and an empty call log.
     */
    @Before
    public void freshProcess() {
        AppBillingManager.requestQueue = new CopyOnWriteArrayList<>();
        AppBillingManager.dirty = true;
        AppBillingManager.isSetup = false;
        ReflectionHelpers.setStaticField(AppBillingManager.class, "mPendingFlag", false);
        AppBillingUtil.setDelayPurchaseEnableScene(false);
        NativeSide.calls.clear();
    }

    private static void updated(int code, List<Purchase> purchases) {
        AppBillingManager.getInstance().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), purchases);
    }

    private static List<Purchase> purchase(int state, String payload) throws Exception {
        return Collections.singletonList(new Purchase(String.format(RECEIPT, state, payload), "sig"));
    }

    private static void queue(String receipt) {
        Intent intent = new Intent().putExtra("INAPP_PURCHASE_DATA", receipt).putExtra("INAPP_DATA_SIGNATURE", "sig");
        // This delivers the receipt the way a finished purchase activity returns it: RESULT_OK for
        // RC_REQUEST, with data and signature extras.
        AppBillingManager.setRequestData(AppBillingManager.RC_REQUEST, Activity.RESULT_OK, intent);
    }

    private static void awaitCall(String call) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about 10 s in all, running the looper each round so
        // that posted results arrive. A failure lists the calls that were seen.
        for (int i = 0; i < 100 && !NativeSide.calls.contains(call); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(NativeSide.calls + " lacks " + call, NativeSide.calls.contains(call));
    }

    @Test
    public void purchaseItemWithNoProductsAnswersNonPurchase() {
        AppBillingUtil.purchaseItem("gem1", "token");
        // With no products loaded, the lookup asks the native side for its SKU list and then
        // answers 11.
        assertEquals(Arrays.asList("getNativeSkuIdList()", "nativeStoreCallback(11)"), NativeSide.calls);
    }

    @Test
    public void heldPaymentWithAnErrorStatusIsIncomplete() throws Exception {
        // Given status 3 for gem1 and the error status {5, 3}, the resulting callback 2 arrives
        // asynchronously.
        NativeSide.paymentStatus = Map.of("gem1", 3);
        NativeSide.errorStatus = new int[] {5, 3};
        AppBillingManager.purchaseItems();
        awaitCall("nativeStoreCallback(2)");
    }

    @Test
    public void purchaseFlowNeedsAnItemIdAndLoadedProducts() {
        // Before setup nothing is sent. After setup, an empty id gets 11, and a real id gets 1
        // once the looper runs.
        AppBillingManager.purchaseFlow("", "42");
        assertTrue(NativeSide.calls.isEmpty());
        AppBillingManager.isSetup = true;
        AppBillingManager.purchaseFlow("", "42");
        assertEquals(Arrays.asList("nativeStoreCallback(11)"), NativeSide.calls);
        AppBillingManager.purchaseFlow("gem1", "42");
        idle();
        assertEquals(Arrays.asList("nativeStoreCallback(11)", "nativeStoreCallback(1)"), NativeSide.calls);
    }

    @Test
    public void purchaseUpdateOutcomes() {
        // Cancelled and unavailable both map to 0, while OK without purchases and ERROR with an
        // empty list both map to 1.
        updated(BillingResponseCode.USER_CANCELED, null);
        updated(BillingResponseCode.BILLING_UNAVAILABLE, null);
        updated(BillingResponseCode.OK, null);
        updated(BillingResponseCode.ERROR, Collections.emptyList());
        assertEquals(Arrays.asList("nativeStoreCallback(0)", "nativeStoreCallback(0)",
                "nativeStoreCallback(1)", "nativeStoreCallback(1)"), NativeSide.calls);
    }

    @Test
    public void pendingPurchaseHoldsLaterPurchasesUntilTheSceneAllowsThem() throws Exception {
        // A purchase in state 4 is answered with 10, and its token and product are kept; later
        // purchases are held against it.
        updated(BillingResponseCode.OK, purchase(4, ""));
        assertEquals(Arrays.asList("nativeStoreCallback(10)"), NativeSide.calls);
        assertEquals("tok1", AppBillingUtil.getPurchaseToken());
        assertEquals("gem1", AppBillingUtil.getProductId());

        // While that purchase is held and the scene does not allow purchases, a state-1 purchase
        // gets 11 and is not queued.
        updated(BillingResponseCode.OK, purchase(1, ""));
        assertEquals("nativeStoreCallback(11)", NativeSide.calls.get(1));
        assertEquals(0, AppBillingUtil.getNotificationCount());

        AppBillingUtil.setDelayPurchaseEnableScene(true);
        // Once the scene allows it, the purchase is queued as its receipt, a comma and its
        // signature.
        updated(BillingResponseCode.OK, purchase(1, ""));
        assertEquals(1, AppBillingUtil.getNotificationCount());
        assertEquals(String.format(RECEIPT, 1, "") + ",sig", AppBillingUtil.getTransactionNotification(0));
        // No store consumes it here: the consume fails and is reported as ERROR.
        awaitCall("nativeStoreCallback(1)");
    }

    @Test
    public void queuedReceiptsSurviveARestart() {
        queue("{\"productId\":\"gem1\"}");
        queue("{\"productId\":\"gem2\"}");
        // Dropping the in-memory queue and setting dirty makes the next read rebuild it, and both
        // receipts coming back shows they were kept beyond the list.
        AppBillingManager.requestQueue = new CopyOnWriteArrayList<>();
        AppBillingManager.dirty = true;

        assertEquals(2, AppBillingUtil.getNotificationCount());
        assertEquals("{\"productId\":\"gem2\"},sig", AppBillingUtil.getTransactionNotification(1));
        AppBillingUtil.removeNotification(0);
        AppBillingUtil.removeNotification(0);
        AppBillingManager.dirty = true;
        assertEquals(0, AppBillingUtil.getNotificationCount());
        assertTrue(NativeSide.calls.isEmpty());
    }

    @Test
    public void notificationTakesTheProductFromThePayloadPurchaseFlowEncoded() {
        NativeSide.userId = "42";
        // Payloads are built as Z, SKU, Z, user id, encoded in Base64. The product read back comes
        // from the payload, not from productId.
        queue(String.format(RECEIPT, 0, com.zensavio.gpublib.util.Base64.encode("Zgem2Z42".getBytes())));
        queue(String.format(RECEIPT, 0, com.zensavio.gpublib.util.Base64.encode("Zgem1Z42".getBytes())));
        queue(String.format(RECEIPT, 0, "not base64!"));
        queue("not json");
        assertEquals("gem2", AppBillingUtil.getNotification(0));
        assertEquals("Zgem2Z42", AppBillingUtil.getPayload(0));
        assertEquals("gem1", AppBillingUtil.getNotification(1));
        // A payload that is not Base64 falls back to productId with an empty payload. A receipt
        // that is not JSON gives an empty product and reports the JSONException to the native
        // side.
        assertEquals("gem1", AppBillingUtil.getNotification(2));
        assertEquals("", AppBillingUtil.getPayload(2));
        assertEquals("", AppBillingUtil.getNotification(3));
        assertTrue(NativeSide.calls.contains("notifyNativeError(AppBillingUtil.getNotification : JSONException)"));
    }

    @Test
    public void developerPayloadIsVerifiedAgainstSkuAndViewer() throws Exception {
        NativeSide.userId = "42";
        String good = com.zensavio.gpublib.util.Base64.encode("Zgem1Z42".getBytes());
        assertTrue(AppBillingManager.verifyDeveloperPayload(new com.zensavio.gpublib.util.Purchase(String.format(RECEIPT, 0, good))));
        // A payload other than the one built from gem1 and user 42 is rejected.
        assertFalse(AppBillingManager.verifyDeveloperPayload(new com.zensavio.gpublib.util.Purchase(String.format(RECEIPT, 0, "WmdlbTJaNDI="))));
    }

    @Test
    public void setDebugTypeFallsBackToNone() {
        AppBillingManager.setDebugType(AppBillingManager.DEBUG_TYPE_REFUNDED);
        assertEquals(AppBillingManager.DEBUG_TYPE_REFUNDED, AppBillingManager.mDebugType);
        // An unknown type, 9, falls back to DEBUG_TYPE_NON.
        AppBillingManager.setDebugType(9);
        assertEquals(AppBillingManager.DEBUG_TYPE_NON, AppBillingManager.mDebugType);
    }

    @Test
    public void resetReconnectsToTheStore() {
        AppBillingUtil.IabReset();
        AppBillingUtil.queryInventoryAsync();
        assertEquals(Arrays.asList("nativeStoreCallback(11)", "nativeStoreCallback(11)"), NativeSide.calls);
    }

    @Test
    public void urlEncodingRoundTripsAndPercentEscapes() throws Exception {
        // urlEncode is UTF-8 form encoding with + for a space. The review helper writes %20
        // instead and leaves / and ~ as they are.
        assertEquals("%E3%81%82+b%26c", AppBillingUtil.urlEncode("あ b&c"));
        assertEquals("あ b&c", AppBillingUtil.urlDecode("%E3%81%82+b%26c"));
        assertEquals("a%20b%22%E3%81%82/~", com.zensavio.vitamin.android.ReviewInterface.stringByAddingPercentEscapesUsingEncoding("a b\"あ/~", "UTF-8"));
    }
}
