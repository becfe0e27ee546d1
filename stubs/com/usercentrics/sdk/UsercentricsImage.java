package com.usercentrics.sdk;

/** Usercentrics stand-in: an image of the banner. */
public class UsercentricsImage
{
    public static class ImageUrl extends UsercentricsImage
    {
        public ImageUrl(String url) {}
    }
}
