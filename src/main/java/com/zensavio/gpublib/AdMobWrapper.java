/*
 * Bridges a rewarded video ad between native game code and the ad SDK: native code calls
 * setActivity, then loadRewardAd with a unit id, then showRewardAd once rewardAdLoaded has
 * arrived. Loading and showing are posted to the UI thread, and each SDK outcome is relayed to
 * native code through the private native methods, each posted to the GL thread. The static
 * s_RewardAd holds the loaded ad; it is set only on a successful load and cleared at the start of
 * each load, on a failed show and on dismissal, so isRewardAdLoaded tells native code whether a
 * show can proceed.
 */
package com.zensavio.gpublib;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.cocos2dx.cpp.AppActivity;

public class AdMobWrapper {
    // activity
    private static AppActivity s_Activity;

    // 報酬動画
    private static RewardedAd s_RewardAd;

    public static void setActivity(AppActivity activity){
        s_Activity = activity;
    }

    // 広告の可否
    public static boolean isAdEnabled(){
        // Fixed at true; no condition is checked.
        return true;
    }

    // 報酬動画
    public static boolean isRewardAdLoaded(){
        // True only from onAdLoaded until the next loadRewardAd call, a failed show or a dismissal
        // clears the ad.
        return s_RewardAd != null;
    }

    /**
     * The ad is cleared before the request starts, so isRewardAdLoaded reports false while loading
     * and a showRewardAd call made meanwhile does nothing.
     */
    public static void loadRewardAd(final String unitId){
        // 広告はクリア
        s_RewardAd = null;

        // Built once per load and attached to the ad in onAdLoaded, so these show outcomes only
        // reach native code for an ad that finished loading.
        final FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                Log.d("AdMobWrapper", "Ad did present full screen content.");

                s_Activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run(){
                        rewardAdShowed();
                    }
                });
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                Log.d("AdMobWrapper", "Ad did fail to present full screen content.");

                s_Activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run(){
                        rewardAdShowFailed();
                    }
                });

                // Set the ad reference to null so you don't show the ad a second time.
                s_RewardAd = null;
            }

            // The ad is dropped so the same ad is not shown twice; native code has to call
            // loadRewardAd again before another show.
            @Override
            public void onAdDismissedFullScreenContent() {
                // Set the ad reference to null so you don't show the ad a second time.
                s_RewardAd = null;

                // Called when fullscreen content is dismissed.
                Log.d("AdMobWrapper", "Ad did dismiss full screen content.");

                s_Activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run(){
                        rewardAdClosed();
                    }
                });

                // 広告のクリア
                s_RewardAd = null;
            }
        };

        s_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 広告のロード
                AdRequest adRequest = new AdRequest.Builder().build();
                // The load starts on the UI thread and its result arrives in exactly one of the
                // two callbacks below.
                RewardedAd.load(s_Activity, unitId,
                        adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(RewardedAd rewardedAd) {
                                s_RewardAd = rewardedAd;
                                s_RewardAd.setFullScreenContentCallback(callback);

                                Log.d("AdMobWrapper", "Rewarded ad loaded.");

                                s_Activity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run(){
                                        rewardAdLoaded();
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Handle the error.
                                Log.d("AdMobWrapper", "Rewarded ad failed to load with error: " + loadAdError.toString());

                                s_Activity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run(){
                                        rewardAdLoadFailed();
                                    }
                                });
                                // Cleared after posting the failure, so isRewardAdLoaded stays
                                // false until a later load succeeds.
                                s_RewardAd = null;
                            }
                        });
            }
        });
    }

    public static void showRewardAd(){
        // Without a loaded ad the call returns silently and no callback reaches native code.
        if (isRewardAdLoaded()) {
            s_Activity.runOnUiThread(new Runnable() {
                @Override
                public void run(){
                    s_RewardAd.show(s_Activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            Log.d("AdMobWrapper", "Earn reward.(" + rewardItem.getType() + ": " + rewardItem.getAmount() + ")");

                            // The reward type and amount from the RewardItem are handed to native
                            // code on the GL thread, like every other notification here.
                            s_Activity.runOnGLThread(new Runnable() {
                                @Override
                                public void run(){
                                    earnReward(rewardItem.getType(), rewardItem.getAmount());
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    // C++側呼び出し
    private static native void rewardAdLoaded();
    private static native void rewardAdLoadFailed();
    private static native void rewardAdShowed();
    private static native void rewardAdShowFailed();
    private static native void rewardAdClosed();
    private static native void earnReward(String rewardType, int rewardAmount);
}
