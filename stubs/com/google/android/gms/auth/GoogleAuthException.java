package com.google.android.gms.auth;

/** Google auth stand-in: a token could not be had. */
public class GoogleAuthException extends Exception
{
    public GoogleAuthException(String message) { super(message); }
}
