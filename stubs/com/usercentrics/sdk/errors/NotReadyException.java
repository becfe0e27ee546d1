package com.usercentrics.sdk.errors;

/** Usercentrics stand-in: the SDK was asked for data before it was ready. */
public class NotReadyException extends Exception
{
    public NotReadyException(String message)
    {
        super(message);
    }
}
