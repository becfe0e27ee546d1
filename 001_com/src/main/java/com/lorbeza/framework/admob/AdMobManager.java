/*
 * Rewarded ads run through the Google Mobile Ads SDK, and their results are passed to native
 * methods. init starts the SDK on a new thread and reports completion through
 * onInitializedCallback. loadRewardedAd requests an ad, and each loaded ad gets the shared
 * full-screen and paid listeners and joins a first-in, first-out queue keyed by its ad unit id.
 * showRewardedAd moves the oldest queued ad for a unit into mRewardedAd, the single slot that the
 * show, dismiss, failure and paid listeners read, so only one ad is on screen at a time. Status
 * values sent to native code are ordinals of the status enum.
 */
package com.lorbeza.framework.admob;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class AdMobManager {

    /**
     * The public load, show and query methods use this id when given an empty one, so loading and
     * showing with "" use the same queue.
     */
    private static final String REWARDED_ADS_TEST_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";
    private Thread m_adsInitializer;
    private boolean mVerbose = false;
    /**
     * Holds the ad currently being shown. popRewardedAd sets it, and dismissal or a show failure
     * clears it to null. While it is non-null, showRewardedAd ignores further calls.
     */
    private RewardedAd mRewardedAd = null;
    /**
     * Holds ads that are loaded but not yet shown, keyed by ad unit id. Each queue hands out its
     * ads oldest first.
     */
    private Map<String, Queue<RewardedAd>> mRewardedAdMap = new HashMap<>();

    /**
     * Native code receives the ordinal, not the name, so this order fixes the codes: EMPTY 0,
     * LOADED 1, SHOWED 2, DISMISSED 3, COMPLETED 4, ERROR_LOAD 5, ERROR_SHOW 6. Inserting or
     * reordering constants changes the values the native side receives.
     */
    enum ADMOB_REWARDED_AD_STATUS {
        ADMOB_REWARDED_AD_EMPTY,
        ADMOB_REWARDED_AD_LOADED,
        ADMOB_REWARDED_AD_SHOWED,
        ADMOB_REWARDED_AD_DISMISSED,
        ADMOB_REWARDED_AD_COMPLETED,
        ADMOB_REWARDED_AD_ERROR_LOAD,
        ADMOB_REWARDED_AD_ERROR_SHOW
    }

    public AdMobManager() {
        Application.trace("AdMobManager.<init>()");
    }

    /**
     * testDeviceId must not be null, because isEmpty is called on it, and an empty string leaves
     * the request configuration untouched. The configuration set here comes from a fresh builder,
     * so it drops the tags from any earlier setUnderAge call; call configure first.
     */
    public void configure(boolean verbose, String testDeviceId) {
        mVerbose = verbose;
        if (!testDeviceId.isEmpty()) {
            if (mVerbose) {
                Application.trace("AdMob configure - testDeviceId : " + testDeviceId);
            }
            List<String> testDeviceIds = Arrays.asList(testDeviceId);
            RequestConfiguration requestConfig = new RequestConfiguration.Builder()
                    .setTestDeviceIds(testDeviceIds)
                    .build();
            MobileAds.setRequestConfiguration(requestConfig);
        }
    }

    /**
     * Copies the current request configuration with toBuilder, which keeps the test device ids set
     * by configure. The one flag sets both the child-directed tag and the under-age-of-consent
     * tag.
     */
    public void setUnderAge(boolean underAge) {
        MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                .setTagForChildDirectedTreatment(underAge ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
                .setTagForUnderAgeOfConsent(underAge ? RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE : RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE)
                .build());
    }

    /**
     * Writes 1 or 0 under the "gad_rdp" key of the activity's default shared preferences. apply
     * updates the values in memory at once and writes them to disk in the background.
     */
    public void setDoNotSell(boolean doNotSell) {
        SharedPreferences publicData = PreferenceManager.getDefaultSharedPreferences(ActivityManager.getActivity());
        publicData.edit().putInt("gad_rdp", doNotSell ? 1 : 0).apply();
    }

    /**
     * Returns at once, because MobileAds.initialize runs on a new thread. Completion arrives later
     * through mOnInitializationCompleteListener, and each call starts another thread.
     */
    public void init() {
        InitializeRunnable initializeRunnable = new InitializeRunnable();
        m_adsInitializer = new Thread(initializeRunnable);
        m_adsInitializer.start();
    }

    private class InitializeRunnable implements Runnable {
        @Override
        public void run() {
            Application.trace("AdMobManager - MobileAds.initialize");
            MobileAds.initialize(ActivityManager.getActivity(), mOnInitializationCompleteListener);
        }
    }

    /**
     * Native code learns of completion before any trace line is written. Adapter states are logged
     * only in verbose mode.
     */
    OnInitializationCompleteListener mOnInitializationCompleteListener = new OnInitializationCompleteListener() {
        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) {
            onInitializedCallback();

            Application.trace("AdMob initialization - completed");

            if (mVerbose) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapter : statusMap.keySet()) {
                    AdapterStatus adapterStatus = statusMap.get(adapter);
                    Application.trace("AdMob initialization - adapter: " + adapter + " - state: " + adapterStatus.getInitializationState().name() + " - description: " + adapterStatus.getDescription());
                }
            }
        }
    };

    /**
     * getOrDefault returns a new empty list when the unit has no queue yet, and put stores that
     * list. For a unit that already has a queue, put stores the same queue again. For example, two
     * loads of unit "X" give a queue of size 2 with the first loaded ad at its head.
     */
    private void pushRewardedAd(RewardedAd rewardedAd) {
        String adUnitId = rewardedAd.getAdUnitId();
        Queue<RewardedAd> rewardedAdQueue = mRewardedAdMap.getOrDefault(adUnitId, new LinkedList<>());
        rewardedAdQueue.add(rewardedAd);
        mRewardedAdMap.put(adUnitId, rewardedAdQueue);
    }

    /**
     * Moves the head of the queue into mRewardedAd and returns true. When the unit has no queue or
     * an empty one, it returns false and leaves mRewardedAd unchanged. The id is used as given, so
     * callers must replace an empty id first.
     */
    private boolean popRewardedAd(String adUnitId){
        if(mRewardedAdMap.containsKey(adUnitId) && !mRewardedAdMap.get(adUnitId).isEmpty()) {
            mRewardedAd = mRewardedAdMap.get(adUnitId).remove();
            return true;
        }
        return false;
    }

    /**
     * Returns true when at least one loaded ad waits for this unit. It counts only ads that
     * showRewardedAd has not yet taken.
     */
    public boolean isRewardedAdLoaded(String adUnitId) {
        if (adUnitId.isEmpty()) {
            adUnitId = REWARDED_ADS_TEST_AD_UNIT_ID;
        }
        return mRewardedAdMap.containsKey(adUnitId) && !mRewardedAdMap.get(adUnitId).isEmpty();
    }

    /**
     * Returns the number of ads waiting for this unit, or 0 when none has ever loaded. The count
     * drops by one with each successful pop in showRewardedAd.
     */
    public int getRewardedAdQuantity(String adUnitId) {
        if (adUnitId.isEmpty()) {
            adUnitId = REWARDED_ADS_TEST_AD_UNIT_ID;
        }
        if(mRewardedAdMap.containsKey(adUnitId)) {
            return mRewardedAdMap.get(adUnitId).size();
        }
        return 0;
    }

    /**
     * Loading is asynchronous: the ad is queued only when mRewardedAdLoadCallback.onAdLoaded runs,
     * so isRewardedAdLoaded stays false until then. Repeated calls stack several ads in the same
     * queue.
     */
    public void loadRewardedAd(String adUnitId){

        if (adUnitId.isEmpty()) {
            adUnitId = REWARDED_ADS_TEST_AD_UNIT_ID;
        }
        if (mVerbose) {
            Application.trace("AdMob load rewarded ad - adUnitId : " + adUnitId);
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(ActivityManager.getActivity(), adUnitId, adRequest, mRewardedAdLoadCallback);
    }

    public void showRewardedAd(String adUnitId) {
        // While an ad is on screen, the call does nothing at all: it neither shows an ad nor
        // reports an error.
        if (mRewardedAd == null) {
            if (adUnitId.isEmpty()) {
                adUnitId = REWARDED_ADS_TEST_AD_UNIT_ID;
            }
            if (mVerbose) {
                Application.trace("AdMob show rewarded ad - adUnitId : " + adUnitId);
            }

            if (popRewardedAd(adUnitId)) {
                // The ad leaves its queue before show is called, so it is not offered again even
                // if showing fails.
                mRewardedAd.show(ActivityManager.getActivity(), mOnUserEarnedRewardListener);
            } else {
                // The code is -1 because this failure is raised here rather than by the SDK, so
                // there is no SDK error code to pass.
                onRewardedAdErrorCallback(ADMOB_REWARDED_AD_STATUS.ADMOB_REWARDED_AD_ERROR_SHOW.ordinal(), "The rewarded ads cache is empty.", -1);
                Application.trace("AdMob rewarded ad - show - not loaded");
            }
        }
    }

    RewardedAdLoadCallback mRewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd ad) {
            // The loaded status is reported before the ad is queued, so a getRewardedAdQuantity
            // call made during this callback does not yet count the new ad.
            onRewardedAdStatusCallback(ADMOB_REWARDED_AD_STATUS.ADMOB_REWARDED_AD_LOADED.ordinal(), ad.getResponseInfo().getResponseId(), ad.getResponseInfo().getMediationAdapterClassName());
            Application.trace("AdMob rewarded ad - loaded");

            // Both listeners are attached at load time, so they are in place whenever the ad is
            // later shown. The handlers read mRewardedAd rather than this ad; the two are the same
            // object once popRewardedAd selects it.
            ad.setFullScreenContentCallback(mFullScreenContentCallback);
            ad.setOnPaidEventListener(mOnPaidEventListener);

            pushRewardedAd(ad);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Nothing is queued on failure. Native code receives ERROR_LOAD (5) with the SDK
            // message and code.
            onRewardedAdErrorCallback(ADMOB_REWARDED_AD_STATUS.ADMOB_REWARDED_AD_ERROR_LOAD.ordinal(), loadAdError.getMessage(), loadAdError.getCode());
            Application.trace("AdMob rewarded ad - load - failed with error: " + loadAdError.getMessage() + " - code: " + loadAdError.getCode());
        }
    };

    /**
     * Every loaded ad shares this callback, and each handler reads mRewardedAd, the ad chosen by
     * showRewardedAd.
     */
    FullScreenContentCallback mFullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            onRewardedAdStatusCallback(ADMOB_REWARDED_AD_STATUS.ADMOB_REWARDED_AD_SHOWED.ordinal(), mRewardedAd.getResponseInfo().getResponseId(), mRewardedAd.getResponseInfo().getMediationAdapterClassName());
            Application.trace("AdMob rewarded ad - showed");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            onRewardedAdStatusCallback(ADMOB_REWARDED_AD_STATUS.ADMOB_REWARDED_AD_DISMISSED.ordinal(), mRewardedAd.getResponseInfo().getResponseId(), mRewardedAd.getResponseInfo().getMediationAdapterClassName());
            Application.trace("AdMob rewarded ad - dismissed");
            // Clearing the slot after the status is reported lets the next showRewardedAd call go
            // ahead.
            mRewardedAd = null;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            onRewardedAdErrorCallback(ADMOB_REWARDED_AD_STATUS.ADMOB_REWARDED_AD_ERROR_SHOW.ordinal(), adError.getMessage(), adError.getCode());
            Application.trace("AdMob rewarded ad - show - failed with error: " + adError.getMessage() + " - code: " + adError.getCode());
            // The slot is also cleared on failure, so a failed show does not block later shows;
            // the failed ad is already out of its queue.
            mRewardedAd = null;
        }
    };

    /**
     * Combines the paid value, the unit id and the source details of the serving adapter, read
     * from mRewardedAd, into one object for native code.
     */
    OnPaidEventListener mOnPaidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
            AdMobAdInfos adInfos = new AdMobAdInfos();
            adInfos.m_adUnitId = mRewardedAd.getAdUnitId();
            adInfos.m_valueMicros = adValue.getValueMicros();
            adInfos.m_precision = adValue.getPrecisionType();
            adInfos.m_currencyCode = adValue.getCurrencyCode();

            AdapterResponseInfo loadedAdapterResponseInfo = mRewardedAd.getResponseInfo().getLoadedAdapterResponseInfo();
            adInfos.m_adapterClassName = loadedAdapterResponseInfo.getAdapterClassName();
            adInfos.m_adSourceName = loadedAdapterResponseInfo.getAdSourceName();
            adInfos.m_adSourceId = loadedAdapterResponseInfo.getAdSourceId();
            adInfos.m_adSourceInstanceName = loadedAdapterResponseInfo.getAdSourceInstanceName();
            adInfos.m_adSourceInstanceId = loadedAdapterResponseInfo.getAdSourceInstanceId();

            onRewardedAdEventCallback(adInfos);

            Application.trace("AdMob rewarded ad - paid event received");
            if (mVerbose) {
                Application.trace("AdMob rewarded ad - adapter response info: " + loadedAdapterResponseInfo.toString());
            }
        }
    };

    /**
     * showRewardedAd passes this listener to show, and it forwards the reward type and amount to
     * native code.
     */
    OnUserEarnedRewardListener mOnUserEarnedRewardListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            onRewardedAdRewardCallback(rewardItem.getType(), rewardItem.getAmount());
            Application.trace("AdMob rewarded ad - reward granted: " + rewardItem.getType() + " - amount: " + rewardItem.getAmount());
        }
    };

    /**
     * The native keyword means these methods are implemented outside Java. status is an
     * ADMOB_REWARDED_AD_STATUS ordinal, and responseInfo carries the SDK response id.
     */
    public native void onRewardedAdStatusCallback(int status, String responseInfo, String mediationAdapterClassName);

    public native void onRewardedAdRewardCallback(String type, int amount);

    public native void onRewardedAdEventCallback(AdMobAdInfos adInfos);

    /**
     * status is the ordinal of ERROR_LOAD or ERROR_SHOW. code is the SDK error code, or -1 when
     * the cache is empty.
     */
    public native void onRewardedAdErrorCallback(int status, String message, int code);

    public native void onInitializedCallback();
}
