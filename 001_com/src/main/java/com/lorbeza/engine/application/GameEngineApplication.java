/*
 * Starts optional third-party SDKs when the app process starts, reading Helpshift credentials from
 * manifest meta-data and reaching every SDK only through reflection. A missing class or failing
 * call just logs a failure, and the next block still runs. Helpshift installs before
 * super.onCreate(), and Facebook app events and the UrbanAirship wrapper follow it. Helpshift and
 * Airship can each set one bit in a local flags word when they report using a Firebase listener.
 * Firebase token setup then runs once, and only if some bit is set.
 */
package com.lorbeza.engine.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import java.lang.reflect.Method;

public class GameEngineApplication extends MultiDexApplication
{
    /**
     * Filled from manifest meta-data in onCreate; a null here, from a missing key, is passed
     * unchanged to Core.install.
     */
    private static String HELPSHIFT_API_KEY;
    private static String HELPSHIFT_DOMAIN_NAME;
    private static String HELPSHIFT_APP_ID;

    /**
     * Bits OR-ed into the local flags in onCreate; distinct powers of two, so both can be set at
     * once (value 3).
     */
    private static int HELPSHIFT_FLAG = 1;
    private static int AIRSHIP_FLAG = 1 << 1;

    /** Loads the classes of com.lorbeza.dex, which are built into this app. */
    public static ClassLoader SECONDARY_DEX;


    /**
     * Reads a string meta-data entry from this package's own manifest. Returns null when the
     * package lookup fails or there is no meta-data bundle. When the bundle exists but lacks the
     * key, Bundle.getString also yields null.
     */
    public String getMetadataFromAndroidManifest(String key) {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null)
            {
                String value = ai.metaData.getString(key);
                Log.d("GameEngineApplication", "meta-data " + key + " found");
                return value;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.d("GameEngineApplication", "PackageManager not found");
        }

        Log.d("GameEngineApplication", "meta-data " + key + " can't be found in manifest");
        return null;
    }

    @Override
    public void onCreate()
    {
        Log.d("LorbezaSDK/JNI", "GameEngineApplication - Creation of this marvelous MultiDexApplication");
        // Set before anything else, so code that reads SECONDARY_DEX during SDK setup sees the
        // application class loader.
        SECONDARY_DEX = getClassLoader();

        // Helpshift
        HELPSHIFT_API_KEY = getMetadataFromAndroidManifest("HelpshiftApiKey");
        HELPSHIFT_DOMAIN_NAME = getMetadataFromAndroidManifest("HelpshiftDomainName");
        HELPSHIFT_APP_ID = getMetadataFromAndroidManifest("HelpshiftAppID");

        int flags = 0;
        try
        {
            // The builder is created with its defaults and built unchanged, so Helpshift installs
            // with a default InstallConfig.
            Class<?> InstallConfigCls = Class.forName("com.helpshift.InstallConfig");
            Class installConfigBuilderCls = Class.forName("com.helpshift.InstallConfig$Builder");
            Object installConfigBuilder = installConfigBuilderCls.newInstance();
            Method buildMethod = installConfigBuilderCls.getMethod("build");
            Object installConfig = buildMethod.invoke(installConfigBuilder);

            Class<?> coreCls = Class.forName("com.helpshift.Core");
            Class<?> supportCls = Class.forName("com.helpshift.support.Support");
            Method initMethod = coreCls.getMethod("init", Class.forName("com.helpshift.Core$ApiProvider"));
            Method getInstanceMethod = supportCls.getDeclaredMethod("getInstance");
            // init and install are static, so the receiver argument to invoke is ignored; the
            // ApiProvider passed in is the Support singleton.
            initMethod.invoke(coreCls, getInstanceMethod.invoke(supportCls));

            Method installMethod = coreCls.getMethod("install", android.app.Application.class, String.class, String.class, String.class, InstallConfigCls);
            installMethod.invoke(coreCls, this, HELPSHIFT_API_KEY, HELPSHIFT_DOMAIN_NAME, HELPSHIFT_APP_ID, installConfig);

            Class<?> HelpShiftManagerClass = Class.forName("com.lorbeza.framework.helpshift.HelpShiftManager");
            Method UseFirebaseListenerMethod = HelpShiftManagerClass.getMethod("useFirebaseListener");
            // The result is unboxed at the if below; a null return would throw there and be
            // handled by the catch like any other failure.
            Boolean useFirebaseListener = (Boolean) UseFirebaseListenerMethod.invoke(HelpShiftManagerClass);

            if(useFirebaseListener)
            {
                Method addFirebaseListenerMethod = HelpShiftManagerClass.getMethod("addFirebaseListener");
                addFirebaseListenerMethod.invoke(HelpShiftManagerClass);
                // The bit is set only when every step above succeeded; a throw anywhere earlier
                // skips it.
                flags |= HELPSHIFT_FLAG;
            }
            else
            {
                Class<?> rgServiceClass = Class.forName("com.lorbeza.framework.helpshift.HelpshiftRegistrationIntentService");

                // Without the Firebase listener, the registration service is started with
                // tokenIntent=register instead, and no flag bit is set.
                Intent i = new Intent(this, rgServiceClass);
                i.putExtra("tokenIntent", "register");
                startService(i);
            }

            Log.d("LorbezaSDK/JNI", "Helpshift initialization succeeded");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("LorbezaSDK/JNI", "Helpshift initialization failed");
        }

        // Runs after the Helpshift block, whose exceptions are all caught, so a Helpshift failure
        // never stops the superclass setup.
        super.onCreate();

        // Facebook
        try
        {
            Class<?> faAppEventLoggerCls = Class.forName("com.facebook.appevents.AppEventsLogger");
            Method enable = faAppEventLoggerCls.getMethod("activateApp", android.app.Application.class);
            enable.invoke(faAppEventLoggerCls, this);

            Log.d("LorbezaSDK/JNI", "Facebook - AppEventsLogger initialization succeeded");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("LorbezaSDK/JNI", "Facebook - AppEventsLogger initialization failed");
        }

        // Airship
        try
        {
            Class<?> uairshipCls = Class.forName("com.lorbeza.framework.notification.remote.UrbanAirship");
            Method activateAirship = uairshipCls.getMethod("initialize", android.app.Application.class);
            activateAirship.invoke(uairshipCls, this);

            Method UseFirebaseListenerMethod = uairshipCls.getMethod("useFirebaseListener");
            // Queried only after initialize succeeded, since a throw from initialize jumps
            // straight to the catch and leaves the bit unset.
            Boolean useFirebaseListener = (Boolean) UseFirebaseListenerMethod.invoke(uairshipCls);

            if(useFirebaseListener)
            {
                flags |= AIRSHIP_FLAG;
            }

            Log.d("LorbezaSDK/JNI", "UrbanAirship initialization succeeded");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("LorbezaSDK/JNI", "UrbanAirship initialization failed");
        }

        // Example: Helpshift uses the listener and Airship does not, so flags is 1 and setupToken
        // runs once; if neither does, flags stays 0 and Firebase is never touched.
        if(flags != 0)
        {
            try
            {
                Class<?> fcmClass = Class.forName("com.lorbeza.framework.firebase.FirebaseMessagingManager");
                Method setupFCMMethod = fcmClass.getMethod("setupToken", Context.class);
                setupFCMMethod.invoke(fcmClass, this);

                Log.d("LorbezaSDK/JNI", "Firebase initialization succeeded");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.d("LorbezaSDK/JNI", "Firebase initialization failed");
            }
        }
    }
}
