package com.google.android.gms.ads.initialization;

import java.util.HashMap;
import java.util.Map;

/** Google Mobile Ads stand-in: the adapters' states after initialization (none here). */
public class InitializationStatus
{
    public Map<String, AdapterStatus> getAdapterStatusMap() { return new HashMap<String, AdapterStatus>(); }
}
