/*
 * Native side stand-in for AppBillingUtil's native methods; see NativeSide.
 */
package nativeside;

import com.zensavio.gpublib.AppBillingUtil;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppBillingUtil.class)
public class ShadowAppBillingUtil {
    @Implementation
    protected static String getNativeUserId() {
        NativeSide.record("getNativeUserId");
        return NativeSide.userId;
    }

    @Implementation
    protected static String getNativeAdvertising() {
        NativeSide.record("getNativeAdvertising");
        return NativeSide.advertising;
    }

    /**
     * Always answers 0, whatever result is given; NativeSide has no setter for it.
     */
    @Implementation
    protected static int nativeStoreCallback(int result) {
        NativeSide.record("nativeStoreCallback", result);
        return 0;
    }

    /**
     * Returns NativeSide's array itself, not a copy.
     */
    @Implementation
    protected static String[] getNativeSkuIdList() {
        NativeSide.record("getNativeSkuIdList");
        return NativeSide.skuIds;
    }

    @Implementation
    protected static Map<String, Integer> getNativePaymentStatusList() {
        NativeSide.record("getNativePaymentStatusList");
        return NativeSide.paymentStatus;
    }

    @Implementation
    protected static int[] getNativeErrorStatusList() {
        NativeSide.record("getNativeErrorStatusList");
        return NativeSide.errorStatus;
    }

    @Implementation
    protected static void notifyNativeError(String errorMessage) {
        NativeSide.record("notifyNativeError", errorMessage);
    }
}
