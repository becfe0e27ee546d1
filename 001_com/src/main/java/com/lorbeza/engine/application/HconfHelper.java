package com.lorbeza.engine.application;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The game's network settings (ids and keys of the ad, attribution and consent networks), read
 * once from the asset hconf.properties.
 */
public final class HconfHelper
{
    private static final String FILE = "hconf.properties";
    private static Properties s_networks;

    private HconfHelper() {}

    /** The named network setting, or "" when it is not set. */
    public static synchronized String readNetwork(String name)
    {
        if (s_networks == null)
        {
            s_networks = new Properties();
            try (InputStream in = ActivityManager.getActivity().getAssets().open(FILE))
            {
                s_networks.load(in);
            }
            catch (IOException e)
            {
                Application.trace("HconfHelper - cannot read %s: %s", FILE, e.getMessage());
            }
        }
        return s_networks.getProperty(name, "");
    }
}
