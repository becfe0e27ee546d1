package com.usercentrics.sdk;

/** Usercentrics stand-in: how a banner section is aligned. */
public enum SectionAlignment
{
    START,
    CENTER,
    END
}
