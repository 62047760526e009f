/*
 * Runs one-time in-app purchases through the Play Billing client and keeps completed purchases in
 * a file-backed queue that native code reads. initialize connects the client; on success
 * querySkuDetails loads product details, then purchaseItems checks owned purchases and, if there
 * are none and no error status blocks it, purchaseFlow launches billing for the stored item.
 * Results arrive in onPurchasesUpdated: each PURCHASED purchase is appended to requestQueue and
 * written to the file, then acknowledged if needed and consumed. Each outcome is sent to native as
 * a STORE_CALLBACK_STATE code through AppBillingUtil.myStoreCallback. All state is static and
 * shared, so setPurchaseKeys must run before the chain reaches purchaseFlow, and initialize must
 * have stored mActivity before any queue or callback method runs.
 */
package com.zensavio.gpublib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.zensavio.gpublib.util.Base64;
import com.zensavio.gpublib.util.IabResult;
import com.zensavio.gpublib.util.Purchase;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The singleton is registered as the client's purchase listener in initialize, so
 * onPurchasesUpdated runs on it. Every other piece of state sits in static fields shared by all
 * calls.
 */
public class AppBillingManager implements PurchasesUpdatedListener {
    static final String TAG = "AppBillingManager";

    private static BillingClient mBillingClient;
    private static Activity mActivity;
    /**
     * Item and viewer saved by setPurchaseKeys and read by purchaseItems when it starts a
     * purchase. consumeAsync later overwrites mItemId with the consumed product id.
     */
    private static String mItemId;
    /**
     * Product id and token of the most recent PENDING purchase seen in onPurchasesUpdated. Native
     * code reads them through getSkuId and getPurchaseToken.
     */
    private static String mSku;
    private static String mViewerId;
    private static String mPurchaseToken;
    /**
     * Set when onPurchasesUpdated sees a PENDING purchase and cleared when consumeAsync starts.
     * purchaseItems reassigns it for every purchase it iterates, so it can carry over from an
     * earlier callback into a later one.
     */
    private static boolean mPendingFlag;
    /**
     * Filled only by a successful product details query. purchaseFlow searches it. If it is still
     * null there, the loop throws and the catch reports STORE_CALLBACK_STATE_ERROR.
     */
    private static List<ProductDetails> mProductDetailsList;
    private static List<UnfetchedProduct> mUnfetchedProductList;
    /**
     * In-memory mirror of the serializedData file. Purchase callbacks append to it, and native
     * code reads it by index through AppBillingUtil.
     */
    static CopyOnWriteArrayList<AppRequestedData> requestQueue = new CopyOnWriteArrayList<>();
    /**
     * While true, getRequestCount reloads the list from the file. A successful load or any
     * updateQueue call clears it; after that the in-memory list is treated as the whole queue.
     */
    static boolean dirty = true;
    public static boolean isSetup = false;
    static IabResult mLastIabResult;
    static boolean mLastConsuming;
    static boolean mLastVerifyPayload;
    static int mDebugType;
    static final int DEBUG_TYPE_NON = 0;
    static final int DEBUG_TYPE_SUCCESS = 1;
    static final int DEBUG_TYPE_CANCELED = 2;
    static final int DEBUG_TYPE_REFUNDED = 3;
    static final int DEBUG_TYPE_UNAVALIABLE = 4;
    /**
     * When false, a PURCHASED result that arrives while mPendingFlag is set is reported as
     * NON_PURCHASE and is not queued. When true, it is processed normally.
     */
    private static boolean mDelayPurchaseEnableScene;
    /**
     * Request code stamped on every queued purchase record; isMyRequestCode compares against it.
     */
    static final int RC_REQUEST = 10001;
    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, without explicit
     * locking.
     */
    public static class AppBillingManagerInstanceHolder {
        private static final AppBillingManager INSTANCE = new AppBillingManager();
    }
    public static AppBillingManager getInstance() {
        return AppBillingManagerInstanceHolder.INSTANCE;
    }
    /**
     * Codes passed to native through nativeStoreCallback. STORE_CALLBACK_STATE_BILLING_NG and
     * STORE_CALLBACK_STATE_ERROR have the same value 1, so native receives the same number for
     * both.
     */
    static final int STORE_CALLBACK_STATE_FINISH = -1;
    static final int STORE_CALLBACK_STATE_CANCEL = 0;
    static final int STORE_CALLBACK_STATE_ERROR = 1;
    static final int STORE_CALLBACK_STATE_INCOMPLETE = 2;
    static final int STORE_CALLBACK_STATE_PENDING = 10;
    static final int STORE_CALLBACK_STATE_NON_PURCHASE = 11;
    static final int STORE_CALLBACK_STATE_BILLING_NG = 1;

    static final String DEBUG_ITEM_ID_SUCCESS = "android.test.purchased";
    static final String DEBUG_ITEM_ID_CANCELED = "android.test.canceled";
    static final String DEBUG_ITEM_ID_REFUNDED = "android.test.refunded";
    static final String DEBUG_ITEM_ID_UNAVALIABLE = "android.test.item_unavaliable";

    public static String getSkuId() {
        return mSku;
    }

    public static String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static void setPurchaseKeys(String itemId, String viewerId) {
        mItemId = itemId;
        mViewerId = viewerId;
    }

    /**
     * A load failure propagates to the caller. AppBillingUtil.getNotificationCount turns it into a
     * native error and a count of 0.
     */
    static int getRequestCount() throws IOException, ClassNotFoundException {
        if (dirty) {
            loadQueue();
        }
        return requestQueue.size();
    }

    /**
     * Replaces the list before reading, then reads objects until it reaches the null that
     * updateQueue writes. Each failure is logged and rethrown with a new message that does not
     * carry the original cause. A missing file surfaces as FileNotFoundException, and a file that
     * ends before the null, such as an empty one, surfaces as EOFException.
     */
    static void loadQueue() throws IOException, ClassNotFoundException {
        requestQueue = new CopyOnWriteArrayList<>();
        try {
            FileInputStream fis = mActivity.openFileInput("serializedData");
            ObjectInputStream ois = new ObjectInputStream(fis);
            AppRequestedData data = (AppRequestedData) ois.readObject();
            while (data != null) {
                requestQueue.add(data);
                data = (AppRequestedData) ois.readObject();
            }
            ois.close();
        } catch (EOFException e) {
            Log.e(TAG, "EOFException", e);
            throw new EOFException("AppBillingManager.loadQueue : EOFException");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException", e);
            throw new FileNotFoundException("AppBillingManager.loadQueue : FileNotFoundException");
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
            throw new IOException("AppBillingManager.loadQueue : IOException");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException", e);
            throw new ClassNotFoundException("AppBillingManager.loadQueue : ClassNotFoundException");
        }
        // Reached only after a complete read. A failed load leaves dirty true, so the next count
        // retries, and the list holds whatever was read before the failure.
        dirty = false;
    }

    /**
     * Writes the queue to the file oldest first, replacing the previous contents, and ends it with
     * the null that loadQueue stops at. A write failure is only logged, and dirty is cleared anyway.
     */
    static void updateQueue() {
        try {
            FileOutputStream fos = mActivity.openFileOutput("serializedData", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            for (int i = 0; i < requestQueue.size(); i++) {
                AppRequestedData data = requestQueue.get(i);
                oos.writeObject(data);
            }
            oos.writeObject(null);
            oos.close();
        } catch (IOException e) {
            Log.e(TAG, "", e);
        }
        dirty = false;
    }

    /**
     * Every append rewrites the whole file from the list, so an append made before the first load
     * replaces whatever the file held.
     */
    static void setRequestData(AppRequestedData data) {
        requestQueue.add(data);
        updateQueue();
    }

    /**
     * Only the two string extras survive, through AppRequestedData.setData. The Intent itself is
     * not stored.
     */
    static void setRequestData(int requestCode, int resultCode, Intent data) {
        AppRequestedData requestedData = new AppRequestedData();
        requestedData.setRequestCode(requestCode);
        requestedData.setResultCode(resultCode);
        requestedData.setData(data);
        setRequestData(requestedData);
    }

    /**
     * An index at or past the end returns null. A negative index still reaches get and throws.
     */
    static AppRequestedData getRequestData(int index) {
        if (requestQueue.size() > index) {
            return requestQueue.get(index);
        } else {
            return null;
        }
    }

    /**
     * An out-of-range index is ignored, but the file is rewritten either way. Removing shifts
     * later entries down: removing index 0 of three moves the old index 1 to 0.
     */
    static void removeRequestData(int index) {
        if (requestQueue.size() > index) {
            requestQueue.remove(index);
        }
        updateQueue();
    }

    /**
     * requireNonNull turns an out-of-range index into a NullPointerException instead of returning
     * a state.
     */
    static int getRequestDataState(int index) {
        return Objects.requireNonNull(getRequestData(index)).getResultCode();
    }

    /**
     * The expected payload is Base64 of "Z" + sku + "Z" + the viewer id from native. For sku
     * gem100 and viewer 42, that is the bytes of "Zgem100Z42" in the platform default charset,
     * encoded. The result is true only on an exact string match.
     */
    static boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        String expectedPayload = Base64.encode(("Z" + p.getSku() + "Z" + AppBillingUtil.getViewerId()).getBytes());
        if (expectedPayload.equals(payload)) {
            Log.d(TAG, "Payload correct.");
            return true;
        }
        Log.d(TAG, "Payload illegal. " + payload + ":" + expectedPayload);
        return false;
    }

    /**
     * Builds a new client on every call. With pending one-time purchases enabled,
     * onPurchasesUpdated can receive PENDING purchases. Only a successful connection sets isSetup
     * to true, and nothing resets it.
     */
    public void initialize(Activity activity) {
        Log.d(TAG, "initialize start");
        mActivity = activity;

        mBillingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .enableAutoServiceReconnection()
                .setListener(this)
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On success the chain continues through querySkuDetails into purchaseItems, so
                // every successful connection can end in a purchase flow for the stored item.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isSetup = true;
                    querySkuDetails();
                    Log.d(TAG, "initialize end");
                } else {
                    // A setup failure is reported as NON_PURCHASE, not ERROR, and isSetup keeps
                    // whatever value it already had.
                    mActivity.runOnUiThread(() -> AppBillingUtil.myStoreCallback(STORE_CALLBACK_STATE_NON_PURCHASE));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect ends the old client and builds a new one with the same activity.
                reinitialize();
            }
        });
    }

    /**
     * An empty id list from native stops the chain with NON_PURCHASE. Every id is queried as an
     * INAPP product. On a non-OK response the callback does nothing, so no purchase is attempted
     * and no callback reaches native from here.
     */
    private static void querySkuDetails() {
        String[] skuIdList = AppBillingUtil.getSkuIdList();
        if (skuIdList.length == 0) {
            mActivity.runOnUiThread(() -> AppBillingUtil.myStoreCallback(STORE_CALLBACK_STATE_NON_PURCHASE));
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String skuId : skuIdList) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skuId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsResult) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // purchaseFlow matches item ids against this list, which each successful query
                // replaces.
                mProductDetailsList = productDetailsResult.getProductDetailsList();

                purchaseItems();
            }
        });
    }

    /**
     * The query is built and sent on the UI thread. Exceptions thrown while building or sending it
     * go to native as ERROR on the GL thread. Failures inside the asynchronous callbacks are not
     * caught here.
     */
    public static void queryInventoryAsync() {
        System.gc();
        mActivity.runOnUiThread(() -> {
            try {
                querySkuDetails();
            } catch (Exception e) {
                ((Cocos2dxActivity) mActivity).runOnGLThread(() ->
                        AppBillingUtil.myStoreCallback(STORE_CALLBACK_STATE_ERROR));
                Log.i(TAG, "queryInventoryAsync STORE_CALLBACK_STATE_ERROR エラー：" + e);
            }
        });
    }

    public void setDelayPurchaseEnableScene(boolean delayPurchaseEnableScene) {
        mDelayPurchaseEnableScene = delayPurchaseEnableScene;
    }

    /**
     * Uses the activity saved by the last initialize call.
     */
    public void reinitialize() {
        destruction();
        initialize(mActivity);
    }

    /**
     * Ends the connection before dropping the reference. Later calls through mBillingClient need
     * initialize to run again first.
     */
    public static void destruction() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
        mBillingClient = null;
    }

    /**
     * Any value outside the five DEBUG_TYPE codes falls back to DEBUG_TYPE_NON; for example, 7
     * stores 0.
     */
    public static void setDebugType(int debugType) {
        if (debugType != DEBUG_TYPE_NON && debugType != DEBUG_TYPE_SUCCESS
                && debugType != DEBUG_TYPE_CANCELED && debugType != DEBUG_TYPE_REFUNDED
                && debugType != DEBUG_TYPE_UNAVALIABLE) {
            mDebugType = DEBUG_TYPE_NON;
        } else {
            mDebugType = debugType;
        }
    }

    public static void purchaseFlow(String itemId, String viewerId) {
        Log.d(TAG, "purchaseFlow itemId:" + itemId);

        // Returns with no callback while setup has not succeeded.
        if (!isSetup) return;

        if (itemId == null || itemId.isEmpty()) {
            mActivity.runOnUiThread(() -> AppBillingUtil.myStoreCallback(STORE_CALLBACK_STATE_NON_PURCHASE));
            return;
        }

        // Matching uses the lowercased id, so "Gem_100" matches a product whose id is "gem_100"
        // but not "Gem_100".
        String lowerCaseItemId = itemId.toLowerCase();
        String payload = Base64.encode(("Z" + lowerCaseItemId + "Z" + viewerId).getBytes());

        System.gc();
        mActivity.runOnUiThread(() -> {
            try {
                // Each product with a matching id launches a flow. If none matches, nothing
                // launches and no callback is sent. The outcome of a launched flow arrives later
                // in onPurchasesUpdated.
                for (ProductDetails productDetails : mProductDetailsList) {
                    if (productDetails.getProductId().equals(lowerCaseItemId)) {
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        productDetailsParamsList.add(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .build()
                        );

                        BillingFlowParams billingFlowParams = BillingFlowParams
                                .newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        BillingResult billingResult =
                                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            ((Cocos2dxActivity) mActivity).runOnGLThread(() ->
                                    AppBillingUtil.myStoreCallback(STORE_CALLBACK_STATE_ERROR));
                            Log.i(TAG, "purchaseFlow STORE_CALLBACK_STATE_ERROR："
                                    + billingResult.getResponseCode()
                                    + ":" + billingResult.getDebugMessage());
                        }
                    }
                }
            } catch (Exception e) {
                ((Cocos2dxActivity) mActivity).runOnGLThread(() ->
                        AppBillingUtil.myStoreCallback(STORE_CALLBACK_STATE_ERROR));
                Log.i(TAG, "purchaseFlow STORE_CALLBACK_STATE_ERROR：" + e);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
        // Cancel and billing-unavailable both become CANCEL. OK with a null list becomes ERROR,
        // and any other response code falls through to ERROR at the end.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED
                || billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            mActivity.runOnUiThread(() -> AppBillingUtil.myStoreCallback(STORE_CALLBACK_STATE_CANCEL));
            Log.i(TAG, "onPurchasesUpdated 購入キャンセル・決済が不承認："
                    + billingResult.getResponseCode() + ":" + billingResult.getDebugMessage());
            return;
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases == null) {
                mActivity.runOnUiThread(() -> AppBillingUtil.myStoreCallback(STORE_CALLBACK_STATE_ERROR));
                Log.i(TAG, "onPurchasesUpdated 商品なし："
                        + billingResult.getResponseCode() + ":" + billingResult.getDebugMessage());
                return;
            }

            boolean hasConsumed = false;
            boolean hasPending = false;
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                // A PENDING purchase records its token and first product, so native can read them,
                // and sets the flag that can hold back later PURCHASED results.
                if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PENDING) {
                    hasPending = true;
                    mPurchaseToken = purchase.getPurchaseToken();
                    mPendingFlag = true;

                    List<String> products = purchase.getProducts();
                    if (!products.isEmpty()) {
                        mSku = products.get(0);
                    }
                }

                if (purchase.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) continue;
                // 保留中の購入がある場合は購入なしとして通知する
                if (!mDelayPurchaseEnableScene && mPendingFlag) {
                    mActivity.runOnUiThread(() -> AppBillingUtil.myStoreCallback(STORE_CALLBACK_STATE_NON_PURCHASE));
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
                intent.putExtra("INAPP_DATA_SIGNATURE", purchase.getSignature());
                // The purchase is queued and written to the file before acknowledge or consume, so
                // the record stays even if those calls fail.
                setRequestData(RC_REQUEST, Activity.RESULT_OK, intent);

                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Consume runs only after a successful acknowledge. A failed
                                // acknowledge sends NON_PURCHASE and leaves the queued record in
                                // place.
                                consumeAsync(purchases, purchase);
                            } else {
                                mActivity.runOnUiThread(() -> AppBillingUtil.myStoreCallback(STORE_CALLBACK_STATE_NON_PURCHASE));
                            }
                        }
                    });
                } else {
                    consumeAsync(purchases, purchase);
                }
                // Set as soon as a consume is requested, before its result arrives. This is what
                // stops the PENDING callback below when the same list also held a PURCHASED item.
                hasConsumed = true;
            }

            // PENDING is sent only when a pending purchase was seen and nothing in this list went
            // on to consume.
            if (hasPending && !hasConsumed) {
                mActivity.runOnUiThread(() -> AppBillingUtil.myStoreCallback(STORE_CALLBACK_STATE_PENDING));
            }
            return;
        }
        mActivity.runOnUiThread(() -> AppBillingUtil.myStoreCallback(STORE_CALLBACK_STATE_ERROR));
        Log.i(TAG, "onPurchasesUpdated 購入失敗："
                + billingResult.getResponseCode() + ":" + billingResult.getDebugMessage());
    }

    /**
     * Clears mPendingFlag before the result arrives. On success, the purchase whose token matches
     * is looked up in the list, its first product becomes mItemId, and FINISH is sent. An empty
     * product list sends NON_PURCHASE, and a failed consume sends ERROR.
     */
    private static void consumeAsync(List<com.android.billingclient.api.Purchase> purchases,
            com.android.billingclient.api.Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        mPendingFlag = false;
        mBillingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                com.android.billingclient.api.Purchase selectPurchase = null;
                for (com.android.billingclient.api.Purchase purchaseInList : purchases) {
                    if (purchaseInList.getPurchaseToken().equals(purchaseToken)) {
                        selectPurchase = purchaseInList;
                    }
                }

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // requireNonNull throws if the returned token matches no purchase in the list.
                    List<String> products = Objects.requireNonNull(selectPurchase).getProducts();
                    if (products.isEmpty()) {
                        mActivity.runOnUiThread(() -> AppBillingUtil.myStoreCallback(STORE_CALLBACK_STATE_NON_PURCHASE));
                        return;
                    }
                    mItemId = products.get(0);
                    mActivity.runOnUiThread(() -> AppBillingUtil.myStoreCallback(STORE_CALLBACK_STATE_FINISH));
                } else {
                    mActivity.runOnUiThread(() -> AppBillingUtil.myStoreCallback(STORE_CALLBACK_STATE_NON_PURCHASE));
                }
            } else {
                mActivity.runOnUiThread(() -> AppBillingUtil.myStoreCallback(STORE_CALLBACK_STATE_ERROR));
                Log.i(TAG, "consumeAsync 失敗："
                        + billingResult.getResponseCode() + ":" + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Checks owned INAPP purchases before buying. With none owned, the native payment status map
     * is compared by value against the native error status list. Any match sends INCOMPLETE on the
     * GL thread and stops; for example, a map {a=3} with error list [2, 3] stops. Otherwise
     * purchaseFlow starts with the stored keys. With owned purchases, each PURCHASED one is queued
     * and consumed, and no new purchase starts.
     */
    public static void purchaseItems() {
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
                        if (purchases.isEmpty()) {
                            Map<String, Integer> paymentStatusList = AppBillingUtil.getPaymentStatusList();
                            if (!paymentStatusList.isEmpty()) {
                                int[] errorStatusList = AppBillingUtil.getErrorStatusList();

                                for (Map.Entry<String, Integer> entryInPaymentStatus : paymentStatusList.entrySet()) {
                                    for (int errorStatus : errorStatusList) {
                                        if (Objects.equals(entryInPaymentStatus.getValue(), errorStatus)) {
                                            Log.d(TAG, "paymentStatusList contains an error status: " + entryInPaymentStatus.getValue());
                                            ((Cocos2dxActivity) mActivity).runOnGLThread(() -> AppBillingUtil.myStoreCallback(STORE_CALLBACK_STATE_INCOMPLETE));
                                            return;
                                        }
                                    }
                                }
                            }

                            purchaseFlow(mItemId, mViewerId);
                        } else {
                            for (com.android.billingclient.api.Purchase purchase : purchases) {
                                // Reassigned for every purchase, so after the loop it reflects
                                // only the last purchase in the list.
                                mPendingFlag = purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PENDING;

                                if (purchase.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) continue;
                                Intent intent = new Intent();
                                intent.putExtra("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
                                intent.putExtra("INAPP_DATA_SIGNATURE", purchase.getSignature());
                                setRequestData(RC_REQUEST, Activity.RESULT_OK, intent);

                                if (!purchase.isAcknowledged()) {
                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();

                                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                            // Unlike onPurchasesUpdated, a failed acknowledge here
                                            // sends no callback to native.
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                consumeAsync(purchases, purchase);
                                            }
                                        }
                                    });
                                } else {
                                    consumeAsync(purchases, purchase);
                                }
                            }
                        }
                    }
                });
    }

    public static boolean isMyRequestCode(int requestCode) {
        return requestCode == RC_REQUEST;
    }
}
