package com.usercentrics.sdk;

/** Usercentrics stand-in: what the user did with the banner. */
public enum UsercentricsUserInteraction
{
    ACCEPT_ALL,
    DENY_ALL,
    GRANULAR,
    NO_INTERACTION
}
