package com.google.android.gms.auth;

import android.content.Intent;

/** Google auth stand-in: the user must act (the intent) before a token can be had. */
public class UserRecoverableAuthException extends GoogleAuthException
{
    private final Intent m_intent;

    public UserRecoverableAuthException(String message, Intent intent)
    {
        super(message);
        m_intent = intent;
    }

    public Intent getIntent() { return m_intent; }
}
