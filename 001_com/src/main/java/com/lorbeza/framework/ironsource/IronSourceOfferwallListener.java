/*
 * Forwards IronSource offerwall events to native code and writes a trace line for each.
 * Availability, opening and closing go through the status callback. Show failures and credit-query
 * failures go through the error callback, each with its own status plus the SDK message and code.
 * Earned credits go through the credited callback. The class keeps no state, so each event is
 * handled on its own in the order the SDK delivers it.
 */
package com.lorbeza.framework.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.lorbeza.engine.application.Application;

public class IronSourceOfferwallListener implements OfferwallListener {

    /**
     * Sent to native code as ordinals, UNAVAILABLE 0 through ERROR_CREDITS 6, so the order of the
     * constants is part of that contract.
     */
    static enum IRONSOURCE_OW_STATUS {
        IRONSOURCE_OFFERWALL_UNAVAILABLE,
        IRONSOURCE_OFFERWALL_AVAILABLE,
        IRONSOURCE_OFFERWALL_OPENED,
        IRONSOURCE_OFFERWALL_CLOSED,
        IRONSOURCE_OFFERWALL_CREDITED,
        IRONSOURCE_OFFERWALL_ERROR_SHOW,
        IRONSOURCE_OFFERWALL_ERROR_CREDITS
    }

    public native void onOfferwallCreditedCallback(int credits,  int totalCredits, boolean isTotalCreditsFlag);
    public native void onOfferwallErrorCallback(int status, String message, int errorCode);
    public native void onOfferwallStatusCallback(int status);

    @Override
    public void onOfferwallAvailable(boolean isAvailable) {
        // Maps the flag to ordinal 1 when true and 0 when false.
        if (isAvailable) {
            onOfferwallStatusCallback(IRONSOURCE_OW_STATUS.IRONSOURCE_OFFERWALL_AVAILABLE.ordinal());
            Application.trace("IronSource offerwall - available: true");
        } else {
            onOfferwallStatusCallback(IRONSOURCE_OW_STATUS.IRONSOURCE_OFFERWALL_UNAVAILABLE.ordinal());
            Application.trace("IronSource offerwall - available: false");
        }
    }

    @Override
    public void onOfferwallOpened() {
        onOfferwallStatusCallback(IRONSOURCE_OW_STATUS.IRONSOURCE_OFFERWALL_OPENED.ordinal());
        Application.trace("IronSource offerwall - opened");
    }

    @Override
    public void onOfferwallShowFailed(IronSourceError ironSourceError) {
        // Reported with status 5, which tells native code this failure came from showing the
        // offerwall and not from querying credits.
        onOfferwallErrorCallback(IRONSOURCE_OW_STATUS.IRONSOURCE_OFFERWALL_ERROR_SHOW.ordinal(), ironSourceError.getErrorMessage(), ironSourceError.getErrorCode());
        Application.trace("IronSource offerwall - show - failed with error: " + ironSourceError.getErrorMessage() + " - code: " + ironSourceError.getErrorCode());
    }

    @Override
    public boolean onOfferwallAdCredited(int earnedCredits, int totalCredits, boolean totalCreditsFlag) {
        onOfferwallCreditedCallback(earnedCredits, totalCredits, totalCreditsFlag);
        Application.trace("IronSource offerwall - earned credits: " + String.valueOf(earnedCredits) + " - total credits: " + String.valueOf(totalCredits));
        // Always returns true after forwarding, which reports the credits to the SDK as handled
        // whatever native code does with them.
        return true;
    }

    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {
        // Status 6 separates credit-query failures from show failures, which use status 5.
        onOfferwallErrorCallback(IRONSOURCE_OW_STATUS.IRONSOURCE_OFFERWALL_ERROR_CREDITS.ordinal(), ironSourceError.getErrorMessage(), ironSourceError.getErrorCode());
        Application.trace("IronSource offerwall - credits - failed with error: " + ironSourceError.getErrorMessage() + " - code: " + ironSourceError.getErrorCode());
    }

    @Override
    public void onOfferwallClosed() {
        onOfferwallStatusCallback(IRONSOURCE_OW_STATUS.IRONSOURCE_OFFERWALL_CLOSED.ordinal());
        Application.trace("IronSource offerwall - closed");
    }
}
