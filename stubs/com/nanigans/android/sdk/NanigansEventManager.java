package com.nanigans.android.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Local replacement for the Nanigans SDK, which no registry serves: it keeps what it is given (the
 * app's ids, the user id, the debug flag) and queues the events it tracks, each tagged with the
 * user id of the moment, where the SDK would send them to its server.
 */
public class NanigansEventManager
{
    private static final NanigansEventManager s_instance = new NanigansEventManager();

    private Integer m_appId;
    private String m_facebookAppId;
    private String m_userId;
    private boolean m_debug;
    private boolean m_active;
    private final List<String> m_events = new ArrayList<String>();

    public static NanigansEventManager getInstance()
    {
        return s_instance;
    }

    public void onActivityCreate(Context context, int appId)
    {
        m_appId = appId;
        m_active = true;
    }

    public void onActivityCreate(Context context, String facebookAppId, int appId)
    {
        m_facebookAppId = facebookAppId;
        onActivityCreate(context, appId);
    }

    public void setUserId(String userId)
    {
        m_userId = userId;
    }

    public void setDebug(boolean debug)
    {
        m_debug = debug;
    }

    /** Queued only once the SDK is created with its app id. */
    public void trackAppLaunch(String data)
    {
        if (m_active)
            m_events.add("launch user=" + m_userId + " data=" + data);
    }

    public void onDestroy()
    {
        m_active = false;
    }
}
