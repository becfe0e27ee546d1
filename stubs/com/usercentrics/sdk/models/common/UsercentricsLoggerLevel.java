package com.usercentrics.sdk.models.common;

/** Usercentrics stand-in: how much the SDK logs. */
public enum UsercentricsLoggerLevel
{
    NONE,
    ERROR,
    WARNING,
    DEBUG
}
