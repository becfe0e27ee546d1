package com.lorbeza.framework.usercentrics;

/** One service and whether the user consents to it, as the engine receives it. */
public class ServiceConsentInfos
{
    public String m_templateId;
    public String m_dataProcessor;
    public String m_version;
    public boolean m_status;
}
