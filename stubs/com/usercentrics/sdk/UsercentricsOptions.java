package com.usercentrics.sdk;

import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel;

/** Usercentrics stand-in: the options the SDK is initialized with. */
public class UsercentricsOptions
{
    private String m_settingsId = "";
    private String m_ruleSetId = "";
    private String m_defaultLanguage;
    private String m_version;
    private boolean m_consentMediation;
    private UsercentricsLoggerLevel m_loggerLevel = UsercentricsLoggerLevel.NONE;

    public String getSettingsId() { return m_settingsId; }
    public void setSettingsId(String settingsId) { m_settingsId = settingsId; }
    public String getRuleSetId() { return m_ruleSetId; }
    public void setRuleSetId(String ruleSetId) { m_ruleSetId = ruleSetId; }
    /**
     * This stub stores language, version and mediation with no getters, unlike the SDK, which
     * exposes each option through a getter.
     */
    public void setDefaultLanguage(String language) { m_defaultLanguage = language; }
    public void setVersion(String version) { m_version = version; }
    public void setConsentMediation(boolean mediation) { m_consentMediation = mediation; }
    public void setLoggerLevel(UsercentricsLoggerLevel level) { m_loggerLevel = level; }
}
