package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/** ironSource stand-in: hears the offerwall's availability, showing, credits and errors. */
public interface OfferwallListener
{
    void onOfferwallAvailable(boolean isAvailable);
    void onOfferwallOpened();
    void onOfferwallShowFailed(IronSourceError error);
    boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);
    void onGetOfferwallCreditsFailed(IronSourceError error);
    void onOfferwallClosed();
}
