// A stand-in, not the real SDK: see the class comment and the README.
package com.usercentrics.sdk;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Usercentrics stand-in: the consent banner, a plain dialog. The first layer offers "Accept all"
 * and "Deny all"; the second lists the services to choose one by one, and "Save" records that
 * choice. Dismissing it records nothing.
 */
public class UsercentricsBanner
{
    private final Context m_context;

    /**
     * The settings are ignored here, so the dialog always looks the same, whereas the real banner
     * is styled by them.
     */
    public UsercentricsBanner(Context context, BannerSettings settings)
    {
        m_context = context;
    }

    public void showFirstLayer(Function1<UsercentricsConsentUserResponse, Unit> callback)
    {
        builder(callback).setMessage("This game uses services that need your consent.").show();
    }

    public void showSecondLayer(final Function1<UsercentricsConsentUserResponse, Unit> callback)
    {
        final UsercentricsSDK sdk = Usercentrics.getInstance();
        final List<UsercentricsServiceConsent> services = sdk.getConsents();
        String[] names = new String[services.size()];
        final boolean[] checked = new boolean[services.size()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = services.get(i).getDataProcessor();
            checked[i] = services.get(i).getStatus();
        }
        builder(callback)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setNeutralButton("Save", (dialog, which) -> {
                    List<UsercentricsServiceConsent> decisions = new ArrayList<UsercentricsServiceConsent>();
                    for (int i = 0; i < checked.length; i++)
                    {
                        UsercentricsServiceConsent s = services.get(i);
                        decisions.add(new UsercentricsServiceConsent(s.getTemplateId(), s.getDataProcessor(), s.getVersion(), checked[i]));
                    }
                    respond(callback, UsercentricsUserInteraction.GRANULAR, sdk.saveDecisions(decisions));
                })
                .show();
    }

    private AlertDialog.Builder builder(final Function1<UsercentricsConsentUserResponse, Unit> callback)
    {
        final UsercentricsSDK sdk = Usercentrics.getInstance();
        return new AlertDialog.Builder(m_context)
                .setTitle("Privacy settings")
                .setPositiveButton("Accept all", (dialog, which) -> respond(callback, UsercentricsUserInteraction.ACCEPT_ALL, sdk.acceptAll(null)))
                .setNegativeButton("Deny all", (dialog, which) -> respond(callback, UsercentricsUserInteraction.DENY_ALL, sdk.denyAll(null, null)))
                .setOnCancelListener(dialog -> respond(callback, UsercentricsUserInteraction.NO_INTERACTION, sdk.getConsents()));
    }

    private static void respond(Function1<UsercentricsConsentUserResponse, Unit> callback, UsercentricsUserInteraction interaction, List<UsercentricsServiceConsent> consents)
    {
        callback.invoke(new UsercentricsConsentUserResponse(interaction, consents, Usercentrics.getInstance().getControllerId()));
    }
}
