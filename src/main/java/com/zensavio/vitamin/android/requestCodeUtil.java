/*
 * Maps a share target package to its request code for startActivityForResult; any package other
 * than the one listed gives 0.
 */
package com.zensavio.vitamin.android;

public class requestCodeUtil {
    private static final String TWITTER_APP_ID = "com.twitter.android";

    private static final int RC_REQUEST_TWITTER = 100004;

    public static int getRequestCode(String appId) {
        switch (appId) {
            case TWITTER_APP_ID:
                return RC_REQUEST_TWITTER;
            default:
                return 0;
        }
    }
}
