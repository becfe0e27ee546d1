// A stand-in, not the real SDK: see the class comment and the README.
package com.usercentrics.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.usercentrics.sdk.errors.NotReadyException;
import com.usercentrics.sdk.errors.UsercentricsError;
import com.usercentrics.sdk.models.settings.UsercentricsConsentType;
import com.usercentrics.sdk.services.tcf.interfaces.TCFData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Usercentrics stand-in: the initialized SDK. The user's choice for each published service and the
 * controller id are kept in the app's preferences, per settings id. Callbacks come on the main
 * thread.
 */
public class UsercentricsSDK
{
    private final UsercentricsOptions m_options;
    private final SharedPreferences m_store;
    private final Handler m_handler = new Handler(Looper.getMainLooper());

    UsercentricsSDK(Context context, UsercentricsOptions options)
    {
        m_options = options;
        m_store = context.getSharedPreferences("usercentrics." + options.getSettingsId(), Context.MODE_PRIVATE);
        if (!m_store.contains("controllerId"))
            m_store.edit().putString("controllerId", UUID.randomUUID().toString()).apply();
    }

    private UsercentricsSettingsServer.Settings settings()
    {
        return UsercentricsSettingsServer.fetch(m_options.getSettingsId());
    }

    void whenReady(final Function1<UsercentricsReadyStatus, Unit> onSuccess, final Function1<UsercentricsError, Unit> onFailure)
    {
        m_handler.post(() -> {
            UsercentricsSettingsServer.Settings settings = settings();
            if (settings == null)
                onFailure.invoke(new UsercentricsError("No settings published for id \"" + m_options.getSettingsId() + "\""));
            else
                onSuccess.invoke(status(settings));
        });
    }

    private UsercentricsReadyStatus status(UsercentricsSettingsServer.Settings settings)
    {
        boolean undecided = false;
        for (UsercentricsServiceConsent service : settings.services)
            undecided |= !m_store.contains(service.getTemplateId());
        UsercentricsReadyStatus.GeolocationRuleset ruleset = m_options.getRuleSetId().isEmpty() ? null
                : new UsercentricsReadyStatus.GeolocationRuleset(settings.bannerRequiredAtLocation);
        return new UsercentricsReadyStatus(undecided, getConsents(), ruleset);
    }

    /** Each published service with the user's choice; no choice yet counts as no consent. */
    public List<UsercentricsServiceConsent> getConsents()
    {
        List<UsercentricsServiceConsent> consents = new ArrayList<UsercentricsServiceConsent>();
        UsercentricsSettingsServer.Settings settings = settings();
        if (settings != null)
            for (UsercentricsServiceConsent service : settings.services)
                consents.add(new UsercentricsServiceConsent(service.getTemplateId(), service.getDataProcessor(),
                        service.getVersion(), m_store.getBoolean(service.getTemplateId(), false)));
        return consents;
    }

    /** Records each service's choice; services not named keep theirs. */
    List<UsercentricsServiceConsent> saveDecisions(List<UsercentricsServiceConsent> decisions)
    {
        SharedPreferences.Editor editor = m_store.edit();
        for (UsercentricsServiceConsent decision : decisions)
            editor.putBoolean(decision.getTemplateId(), decision.getStatus());
        editor.apply();
        return getConsents();
    }

    private List<UsercentricsServiceConsent> decideAll(boolean status)
    {
        List<UsercentricsServiceConsent> decisions = new ArrayList<UsercentricsServiceConsent>();
        for (UsercentricsServiceConsent service : getConsents())
            decisions.add(new UsercentricsServiceConsent(service.getTemplateId(), service.getDataProcessor(), service.getVersion(), status));
        return saveDecisions(decisions);
    }

    /**
     * The consent type is ignored here, while the real SDK records it with each choice.
     */
    public List<UsercentricsServiceConsent> acceptAll(UsercentricsConsentType type)
    {
        return decideAll(true);
    }

    /**
     * Both arguments are ignored here, while the real SDK records the consent type.
     */
    public List<UsercentricsServiceConsent> denyAll(UsercentricsConsentType type, Object unsavedPurposeLIDecisions)
    {
        return decideAll(false);
    }

    public String getControllerId()
    {
        return m_store.getString("controllerId", "");
    }

    /** Forgets the user's choices and starts a new session, with a new controller id. */
    public void clearUserSession(final Function1<UsercentricsReadyStatus, Unit> onSuccess, Function1<UsercentricsError, Unit> onError)
    {
        m_store.edit().clear().putString("controllerId", UUID.randomUUID().toString()).apply();
        whenReady(onSuccess, onError);
    }

    /** The consent string: each service's template id and choice (1 or 0), comma-separated. */
    public void getTCFData(final Function1<TCFData, Unit> callback)
    {
        // This is plain text such as "a:1,b:0" for services a (accepted) and b (denied), not the
        // encoded IAB TCF string the real SDK gives.
        StringBuilder tcString = new StringBuilder();
        for (UsercentricsServiceConsent consent : getConsents())
            tcString.append(tcString.length() == 0 ? "" : ",").append(consent.getTemplateId()).append(consent.getStatus() ? ":1" : ":0");
        m_handler.post(() -> callback.invoke(new TCFData(tcString.toString())));
    }

    public UsercentricsCMPData getCMPData() throws NotReadyException
    {
        UsercentricsSettingsServer.Settings settings = settings();
        if (settings == null)
            throw new NotReadyException("Usercentrics has no settings");
        return new UsercentricsCMPData(settings.publishedApps);
    }
}
