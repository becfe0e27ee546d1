package com.usercentrics.sdk;

/** Usercentrics stand-in: the banner's header image. */
public class HeaderImageSettings
{
    public static class LogoSettings extends HeaderImageSettings
    {
        public LogoSettings(UsercentricsImage image, SectionAlignment alignment, Float heightInDp) {}
    }
}
