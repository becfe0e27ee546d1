package com.usercentrics.sdk.errors;

/** Usercentrics stand-in: why a request failed. */
public class UsercentricsError extends Exception
{
    public UsercentricsError(String message)
    {
        super(message);
    }
}
