package com.lorbeza.engine.application;

public final class Utils
{
    private Utils() {}

    /** The application's string meta-data of that key, or null. */
    public static String getMetadataFromAndroidManifest(GameEngineApplication application, String key)
    {
        return application.getMetadataFromAndroidManifest(key);
    }
}
