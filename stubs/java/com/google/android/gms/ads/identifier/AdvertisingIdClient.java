/*
 * Stand-in for Google Play services' advertising id client. There are no Play services here, so
 * the id is a random UUID made once per process, as a device keeps one id until it is reset.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String ID = UUID.randomUUID().toString();

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static final class Info {
        public String getId() {
            return ID;
        }
    }
}
