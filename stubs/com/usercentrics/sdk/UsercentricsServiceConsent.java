/*
 * Holds the four values given to the constructor, unchanged, and returns each from its getter.
 */
package com.usercentrics.sdk;

/** Usercentrics stand-in: one service and whether the user consents to it. */
public class UsercentricsServiceConsent
{
    private final String m_templateId;
    private final String m_dataProcessor;
    private final String m_version;
    private final boolean m_status;

    public UsercentricsServiceConsent(String templateId, String dataProcessor, String version, boolean status)
    {
        m_templateId = templateId;
        m_dataProcessor = dataProcessor;
        m_version = version;
        m_status = status;
    }

    public String getTemplateId() { return m_templateId; }
    public String getDataProcessor() { return m_dataProcessor; }
    public String getVersion() { return m_version; }
    public boolean getStatus() { return m_status; }
}
