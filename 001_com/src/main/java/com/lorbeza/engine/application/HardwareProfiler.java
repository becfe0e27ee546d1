/*
 * Collects device facts on demand: identifiers, RAM, peak CPU frequency, storage sizes, OS build
 * fields, network type and time zone offset. Most queries read from the Context returned by
 * ActivityManager.getActivity() or from static platform APIs at call time, with no caching. The
 * advertising info is the one piece of kept state. The constructor starts a background fetch for
 * it, and isAdTrackingEnabled and getAdvertisingId block on that task before reading the stored
 * result. CPU frequency comes from running cat on each core's sysfs cpufreq file.
 */
package com.lorbeza.engine.application;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

public class HardwareProfiler
{
    /**
     * Starts as a fresh AdInformations and is replaced when the task finishes, either in
     * onPostExecute or by get() in a reader.
     */
    private AdInformations     m_advertising;
    private AsyncTask<Void, Void, AdInformations> m_advertisingGetter;
    
    public HardwareProfiler()
    {
        Application.trace("Initializing HardwareProfiler");

        m_advertising = new AdInformations();

        // The fetch runs off the calling thread, because getAdvertisingIdInfo contacts Google Play
        // services, may block, and is not allowed on the main thread.
        m_advertisingGetter = new AsyncTask<Void, Void, AdInformations>() {
            @Override
            protected AdInformations doInBackground(Void... params)
            {
                AdInformations adInfos = new AdInformations();
                try
                {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ActivityManager.getActivity());
                    adInfos.id = adInfo.getId();
                    adInfos.adTracking = !adInfo.isLimitAdTrackingEnabled();
                } 
                catch (Exception e)
                {
                    // An exception can be thrown from AdvertisingIdClient if Google Play Services Advertisement components
                    // are not found on the device
                    e.printStackTrace();
                }

                // On any failure the returned object keeps whatever defaults AdInformations has,
                // so readers get those values instead of an exception.
                return adInfos;
            }

            @Override
            protected void onPostExecute(AdInformations info)
            {
                m_advertising = info;
            }
        };
        m_advertisingGetter.execute();
    }
    
    public final String getDeviceId()
    {
        ContentResolver cr = ActivityManager.getActivity().getContentResolver();
        // ANDROID_ID is read through the resolver of the Context from
        // ActivityManager.getActivity(), so that call must return a live Context.
        return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
    }

    public final long getTotalRAMBytes()
    {
        android.app.ActivityManager actManager = (android.app.ActivityManager) ActivityManager.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo memInfo = new android.app.ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // totalMem is the total memory the kernel reports as accessible, in bytes.
        return memInfo.totalMem;
    }

    /**
     * Returns the highest cpuinfo_max_freq across all cores, converted from kHz to GHz as a
     * decimal string. Example: cores reporting 1800000 and 2400000 give maxFreq "2400000" and a
     * result of "2.4". With no readable core, maxFreq stays "0" and the result is "0.0".
     */
    public String getCPUFrequency()
    {
        File[] files = getCPUs();

        String maxFreq = "0";
        int curMaxFreq = 0, curFreq = 0;
        for(int i = 0; i < files.length; i++)
        {
            String curChunk = cmdCat(files[i].getAbsolutePath() + "/cpufreq/cpuinfo_max_freq");
            // Strips the trailing newline and any spaces from the cat output so parseInt sees only
            // digits; an empty file leaves curFreq at 0.
            curChunk = curChunk.replaceAll("\\s+","");
            curChunk = curChunk.replaceAll("(\\r|\\n)","");

            curFreq = 0;
            if (!curChunk.isEmpty())
                curFreq = Integer.parseInt(curChunk);

            if (curFreq > curMaxFreq)
            {
                curMaxFreq = curFreq;
                // Keeps the digit string rather than the int, because the GHz conversion below
                // parses it again as a double.
                maxFreq = curChunk;
            }
        }

        // Convert it in Ghz
        double maxFreqGhz = Double.parseDouble(maxFreq) / 1000000;
        return Double.toString(maxFreqGhz);
    }

    /**
     * Lists per-core sysfs directories such as cpu0 and cpu7. Pattern.matches needs the whole name
     * to match, so entries like cpufreq or cpuidle are excluded.
     */
    private final File[] getCPUs()
    {
        class CpuFilter implements FileFilter
        {
            @Override
            public boolean accept(File pathname)
            {
                if(Pattern.matches("cpu[0-9]+", pathname.getName()))
                {
                    return true;
                }
                return false;
            }
        }

        File dir = new File("/sys/devices/system/cpu/");
        return dir.listFiles(new CpuFilter());
    }

    /**
     * Reads a file by running cat in a child process and collecting its stdout one byte at a time.
     * Each byte becomes one char, so only ASCII content comes back intact. Any exception returns
     * the literal "error".
     */
    private final String cmdCat(String source)
    {
        String[] cmd = {"cat", source};
        ProcessBuilder pBuilder = null;
        StringBuilder s = new StringBuilder();

        try
        {
            pBuilder = new ProcessBuilder(cmd);
            Process process = pBuilder.start();
            InputStream in = process.getInputStream();

            int c;
            while ((c = in.read()) != -1)
            {
                s.append((char)c);
            }
            in.close();
            // destroy runs only after stdout has reached end of stream.
            process.destroy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "error";
        }
        return s.toString();
    }

    public final long getTotalStorageSizeBytes()
    {
        // Total and free sizes are those of the partition holding the app cache directory, not of
        // the cache itself.
        File f = ActivityManager.getActivity().getCacheDir();
        return f.getTotalSpace();
    }

    public final long getAvailableStorageSizeBytes()
    {
        File f = ActivityManager.getActivity().getCacheDir();
        // getFreeSpace counts every unallocated byte on that partition, which can exceed what this
        // app is able to write.
        return f.getFreeSpace();
    }

    public final long getInternalStorageSizeBytes()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize, totalBlocks;
        // getBlockCountLong exists from API 18; older releases use the int count. blockSize and
        // totalBlocks are longs, so the product is 64-bit: 4096-byte blocks times 2,000,000 blocks
        // gives 8,192,000,000 without int overflow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCountLong();
        } else
        {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }
        return blockSize * totalBlocks;
    }

    public final long getInternalAvailableStorageSizeBytes()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // getAvailableBytes exists from API 18; before that, available blocks times block size,
        // multiplied as longs, gives the same figure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            return stat.getAvailableBytes();
        } 
        else
        {
            long availableBlocks = stat.getAvailableBlocks();
            long blockSize = stat.getBlockSize();
            return blockSize * availableBlocks;
        }
    }

    /**
     * Same computation as getInternalStorageSizeBytes, applied to the primary external storage
     * directory.
     */
    public final long getExternalStorageSizeBytes()
    {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize, totalBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCountLong();
        } else
        {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }
        return blockSize * totalBlocks;
    }

    /**
     * Mirrors getInternalAvailableStorageSizeBytes for primary external storage.
     */
    public final long getExternalAvailableStorageSizeBytes()
    {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            return stat.getAvailableBytes();
        } else
        {
            long availableBlocks = stat.getAvailableBlocks();
            long blockSize = stat.getBlockSize();
            return blockSize * availableBlocks;
        }
    }

    public final boolean isAdTrackingEnabled()
    {
        try
        {
            // Blocks until the background fetch completes; if get throws, the previous
            // m_advertising is kept.
            m_advertising = m_advertisingGetter.get();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Holds the inverse of isLimitAdTrackingEnabled(): false means the user has limited ad
        // tracking.
        return m_advertising.adTracking;
    }
    
    /**
     * Each call returns a new random UUID in its 36-character hyphenated form.
     */
    public final String createUUID()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Waits for the fetch the same way isAdTrackingEnabled does; when the fetch failed, the id is
     * whatever AdInformations defaults to.
     */
    public final String getAdvertisingId()
    {
        try
        {
            m_advertising = m_advertisingGetter.get();
        } catch (Exception e)
        {
            // Do nothing, an exception can be thrown from AdvertisingIdClient if Google Play Services Advertisement components
            // are not found on the device
        }
        return m_advertising.id;
    }
    
    /**
     * Get current device's model.
     */
    public final String getDeviceModel()
    {
        // Same value as getModelName.
        return Build.MODEL;
    }
    
    /**
     * Returns the platform API level, not an app version: for example 29 on Android 10.
     */
    public final int getVersionCode()
    {
        return Build.VERSION.SDK_INT;
    }

    public final String getVersionTag()
    {
        // The user-visible release string, such as "10".
        return Build.VERSION.RELEASE;
    }

    public final String getBrandName()
    {
        return Build.BRAND;
    }

    public final String getModelName()
    {
        return Build.MODEL;
    }

    public final String[] getSupportedABIs()
    {
        // Below API 21 a single placeholder entry is returned instead of the real ABI list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            return Build.SUPPORTED_ABIS;
        }
        else
        {
            return new String[] { "unknown abi" };
        }
    }

    /**
     * These equal ConnectivityManager.TYPE_MOBILE (0) and TYPE_WIFI (1) and are used with the
     * legacy getNetworkInfo(int) lookup.
     */
    private static final int NETWORK_ID_MOBILE = 0;
    private static final int NETWORK_ID_WIFI = 1;
    public final String getNetworkType()
    {
        ConnectivityManager conn = (ConnectivityManager) ActivityManager.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null)
        {
            // Wi-Fi is checked first, so when both links report CONNECTED the answer is "WIFI".
            if ((conn.getNetworkInfo(NETWORK_ID_WIFI) != null) && (conn.getNetworkInfo(NETWORK_ID_WIFI).getState() == NetworkInfo.State.CONNECTED))
            {
                return "WIFI";
            } else if ((conn.getNetworkInfo(NETWORK_ID_MOBILE) != null) && (conn.getNetworkInfo(NETWORK_ID_MOBILE).getState() == NetworkInfo.State.CONNECTED))
            {
                return "MOBILE";
            }
        }
        return "NONE";
    }

    /**
     * Integer results of getConnectionType; callers compare against these values.
     */
    public static final int HW_CONN_TYPE_OFFLINE = 0;
    public static final int HW_CONN_TYPE_MOBILE = 1;
    public static final int HW_CONN_TYPE_WIFI = 2;
    public static final int HW_CONN_TYPE_ETHERNET = 3;
    public static final int HW_CONN_TYPE_UNKNOWN = 4;
    public final int getConnectionType()
    {
        ConnectivityManager cm = (ConnectivityManager) ActivityManager.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            // From API 23 the active network's transports decide. Earlier releases use the legacy
            // per-type lookup, which tests Wi-Fi first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                Network activeNetwork = cm.getActiveNetwork();
                // No active network, or no capabilities for it, falls through to OFFLINE.
                if (activeNetwork != null)
                {
                    NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
                    if (capabilities != null)
                    {
                        // Cellular is tested before Wi-Fi, so a network reporting both counts as
                        // mobile; one with none of the three transports is UNKNOWN.
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                        {
                            return HW_CONN_TYPE_MOBILE;
                        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                        {
                            return HW_CONN_TYPE_WIFI;
                        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                        {
                            return HW_CONN_TYPE_ETHERNET;
                        }
                        return HW_CONN_TYPE_UNKNOWN;
                    }
                }
            }
            else
            {
                if ((cm.getNetworkInfo(NETWORK_ID_WIFI) != null) && (cm.getNetworkInfo(NETWORK_ID_WIFI).getState() == NetworkInfo.State.CONNECTED))
                {
                    return HW_CONN_TYPE_WIFI;
                }
                else if ((cm.getNetworkInfo(NETWORK_ID_MOBILE) != null) && (cm.getNetworkInfo(NETWORK_ID_MOBILE).getState() == NetworkInfo.State.CONNECTED))
                {
                    return HW_CONN_TYPE_MOBILE;
                }
            }
        }
        return HW_CONN_TYPE_OFFLINE;
    }

    public final long getTimeZoneOffset()
    {
        long currentTime = System.currentTimeMillis();
        // Offset in milliseconds at the current instant, daylight saving included: UTC+2 yields
        // 7,200,000.
        return TimeZone.getDefault().getOffset(currentTime);
    }
}
