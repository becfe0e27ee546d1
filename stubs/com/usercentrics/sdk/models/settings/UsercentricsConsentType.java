package com.usercentrics.sdk.models.settings;

/** Usercentrics stand-in: whether the user chose (explicit) or the app decided (implicit). */
public enum UsercentricsConsentType
{
    EXPLICIT,
    IMPLICIT
}
