/*
 * Stand-in for the game's native (C++) side, which the JNI calls of this project reach on a
 * device. The shadows beside this file implement every native method: each records its call, with
 * its arguments, in calls, and answers with the values the host set here, nothing made up.
 */
package nativeside;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeSide {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public static String userId = "";
    public static String advertising = "";
    public static String[] skuIds = {};
    public static Map<String, Integer> paymentStatus = new HashMap<>();
    public static int[] errorStatus = {};

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        calls.add(call.append(')').toString());
    }

    public static void reset() {
        calls.clear();
        userId = "";
        advertising = "";
        skuIds = new String[0];
        paymentStatus = new HashMap<>();
        errorStatus = new int[0];
    }

    // The host runner's setters for what the native side answers with.
    public static void setUserId(String id) {
        userId = id;
    }

    public static void setAdvertising(String value) {
        advertising = value;
    }

    public static void setSkuIds(String[] ids) {
        skuIds = ids;
    }

    public static void setPaymentStatus(Map<String, String> statuses) {
        paymentStatus = new HashMap<>();
        statuses.forEach((sku, status) -> paymentStatus.put(sku, Integer.valueOf(status)));
    }

    public static void setErrorStatus(String[] statuses) {
        errorStatus = new int[statuses.length];
        for (int i = 0; i < statuses.length; i++) {
            errorStatus[i] = Integer.parseInt(statuses[i]);
        }
    }
}
