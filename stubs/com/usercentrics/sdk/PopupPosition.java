package com.usercentrics.sdk;

/** Usercentrics stand-in: where the banner's popup stands. */
public enum PopupPosition
{
    TOP,
    CENTER,
    BOTTOM
}
