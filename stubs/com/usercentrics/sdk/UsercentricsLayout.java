package com.usercentrics.sdk;

/** Usercentrics stand-in: the banner's layout. */
public class UsercentricsLayout
{
    public static class Popup extends UsercentricsLayout
    {
        /**
         * All three arguments are ignored here, while the real popup keeps them.
         */
        public Popup(PopupPosition position, Integer horizontalMargin, Integer verticalMargin) {}
    }
}
