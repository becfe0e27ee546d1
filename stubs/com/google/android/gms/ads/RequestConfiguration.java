package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/** Google Mobile Ads stand-in: the settings every ad request is made with. */
public class RequestConfiguration
{
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;

    private List<String> m_testDeviceIds = new ArrayList<String>();
    private int m_childDirected = -1;
    private int m_underAgeOfConsent = -1;

    public List<String> getTestDeviceIds() { return m_testDeviceIds; }
    public int getTagForChildDirectedTreatment() { return m_childDirected; }
    public int getTagForUnderAgeOfConsent() { return m_underAgeOfConsent; }

    public Builder toBuilder()
    {
        return new Builder().setTestDeviceIds(m_testDeviceIds).setTagForChildDirectedTreatment(m_childDirected)
                .setTagForUnderAgeOfConsent(m_underAgeOfConsent);
    }

    public static class Builder
    {
        private final RequestConfiguration m_config = new RequestConfiguration();

        public Builder setTestDeviceIds(List<String> ids) { m_config.m_testDeviceIds = new ArrayList<String>(ids); return this; }
        public Builder setTagForChildDirectedTreatment(int tag) { m_config.m_childDirected = tag; return this; }
        public Builder setTagForUnderAgeOfConsent(int tag) { m_config.m_underAgeOfConsent = tag; return this; }
        /**
         * Returns the builder's own object, so later setter calls change it; the real builder
         * makes a new configuration on each build.
         */
        public RequestConfiguration build() { return m_config; }
    }
}
