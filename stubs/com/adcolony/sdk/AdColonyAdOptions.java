package com.adcolony.sdk;

/** AdColony stand-in: a request's options; a request made with them is for a rewarded video. */
public class AdColonyAdOptions
{
    boolean confirmationDialog;
    boolean resultsDialog;

    public AdColonyAdOptions enableConfirmationDialog(boolean enable)
    {
        confirmationDialog = enable;
        return this;
    }

    public AdColonyAdOptions enableResultsDialog(boolean enable)
    {
        resultsDialog = enable;
        return this;
    }
}
