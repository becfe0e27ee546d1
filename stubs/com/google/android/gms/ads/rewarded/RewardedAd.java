// A stand-in, not the real SDK: see the class comment and the README.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.UUID;
import java.util.regex.Pattern;

import standin.AdPlaceholder;

/**
 * Google Mobile Ads stand-in: a rewarded ad. Units of the form ca-app-pub-N/N load (on the main
 * thread); others fail with code 1. Shown, it is a placeholder: shown, paid and reward callbacks
 * fire at once, and tapping the placeholder dismisses it.
 */
public class RewardedAd
{
    private static final Pattern UNIT = Pattern.compile("ca-app-pub-\\d+/\\d+");

    private final String m_adUnitId;
    private final ResponseInfo m_responseInfo;
    private FullScreenContentCallback m_contentCallback;
    private OnPaidEventListener m_paidListener;
    private boolean m_shown;

    private RewardedAd(String adUnitId)
    {
        m_adUnitId = adUnitId;
        m_responseInfo = new ResponseInfo(UUID.randomUUID().toString());
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final RewardedAdLoadCallback callback)
    {
        new Handler(context.getMainLooper()).post(() -> {
            if (UNIT.matcher(adUnitId).matches())
                callback.onAdLoaded(new RewardedAd(adUnitId));
            else
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id: " + adUnitId, "com.google.android.gms.ads"));
        });
    }

    public String getAdUnitId() { return m_adUnitId; }
    public ResponseInfo getResponseInfo() { return m_responseInfo; }
    public void setFullScreenContentCallback(FullScreenContentCallback callback) { m_contentCallback = callback; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { m_paidListener = listener; }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener)
    {
        if (m_shown)
        {
            m_contentCallback.onAdFailedToShowFullScreenContent(new com.google.android.gms.ads.AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
            return;
        }
        m_shown = true;
        AdPlaceholder.show(activity, "Rewarded ad", () -> m_contentCallback.onAdDismissedFullScreenContent());
        m_contentCallback.onAdShowedFullScreenContent();
        if (m_paidListener != null)
            m_paidListener.onPaidEvent(new AdValue(0, "USD", 0));
        rewardListener.onUserEarnedReward(new RewardItem("reward", 1));
    }
}
