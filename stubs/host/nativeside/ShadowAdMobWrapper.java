/*
 * Native side stand-in for AdMobWrapper's native methods; see NativeSide.
 */
package nativeside;

import com.zensavio.gpublib.AdMobWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each callback here only records itself in NativeSide.calls; earnReward also records its type and
 * amount.
 */
@Implements(AdMobWrapper.class)
public class ShadowAdMobWrapper {
    @Implementation
    protected static void rewardAdLoaded() {
        NativeSide.record("rewardAdLoaded");
    }

    @Implementation
    protected static void rewardAdLoadFailed() {
        NativeSide.record("rewardAdLoadFailed");
    }

    @Implementation
    protected static void rewardAdShowed() {
        NativeSide.record("rewardAdShowed");
    }

    @Implementation
    protected static void rewardAdShowFailed() {
        NativeSide.record("rewardAdShowFailed");
    }

    @Implementation
    protected static void rewardAdClosed() {
        NativeSide.record("rewardAdClosed");
    }

    @Implementation
    protected static void earnReward(String rewardType, int rewardAmount) {
        NativeSide.record("earnReward", rewardType, rewardAmount);
    }
}
