/*
 * Wraps the Usercentrics consent SDK and reports its results to native code through the three
 * native callbacks. configure builds SDK options and banner styling from network config values and
 * must come before init. init initializes the SDK with those options and asynchronously reports
 * the ready status, whether a banner is required at the user's location, and the current
 * per-service consents. Several later methods go through Usercentrics.getInstance(), so they rely
 * on init having run, and consents from every SDK path are copied into ServiceConsentInfos arrays
 * before crossing to native code.
 */
package com.lorbeza.framework.usercentrics;

import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.HconfHelper;
import com.usercentrics.sdk.BannerSettings;
import com.usercentrics.sdk.FirstLayerStyleSettings;
import com.usercentrics.sdk.GeneralStyleSettings;
import com.usercentrics.sdk.HeaderImageSettings;
import com.usercentrics.sdk.PopupPosition;
import com.usercentrics.sdk.SecondLayerStyleSettings;
import com.usercentrics.sdk.SectionAlignment;
import com.usercentrics.sdk.Usercentrics;
import com.usercentrics.sdk.UsercentricsBanner;
import com.usercentrics.sdk.UsercentricsConsentUserResponse;
import com.usercentrics.sdk.UsercentricsImage;
import com.usercentrics.sdk.UsercentricsLayout;
import com.usercentrics.sdk.UsercentricsOptions;
import com.usercentrics.sdk.UsercentricsReadyStatus;
import com.usercentrics.sdk.UsercentricsServiceConsent;
import com.usercentrics.sdk.errors.NotReadyException;
import com.usercentrics.sdk.errors.UsercentricsError;
import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel;
import com.usercentrics.sdk.models.settings.UsercentricsConsentType;
import com.usercentrics.sdk.services.tcf.interfaces.TCFData;
import com.usercentrics.sdk.v2.settings.data.PublishedApp;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

public class UsercentricsManager
{
	/**
	 * Only ordinals of these constants reach native code through onReadyCallback, so their order
	 * is part of the contract with the native side.
	 */
	public static enum	USERCENTRICS_STATUS
	{
		USERCENTRICS_NONE,
		USERCENTRICS_CONSENT_ALREADY_COLLECTED,
		USERCENTRICS_CONSENT_SHOULD_COLLECT,
        USERCENTRICS_ERROR
	}

	/**
	 * The user-response callbacks send the ordinal of the SDK's own interaction value, not a value
	 * of this enum, so native code sees the SDK's ordering.
	 */
	public static enum	USERCENTRICS_USER_INTERACTION
	{
        USERCENTRICS_ACCEPT_ALL,
        USERCENTRICS_DENY_ALL,
        USERCENTRICS_GRANULAR,
        USERCENTRICS_NO_INTERACTION;
	}

	/**
	 * Filled by configure and handed to the SDK by init.
	 */
	private UsercentricsOptions mOptions = new UsercentricsOptions();
	/**
	 * Built once by createBannerSettings and shared by every banner shown by showFirstLayer and
	 * showSecondLayer.
	 */
	private BannerSettings mBannerSettings = null;
	/**
	 * volatile because it is written inside SDK callbacks and read by isCmpRegion, possibly on
	 * another thread. It stays false until init's ready callback sets it, and reset sets it back
	 * to false.
	 */
	private volatile boolean mRequiredAtLocation = false;
	/**
	 * Enables SDK debug logging, the id traces in configure and the bundle-id lookup in
	 * isCmpRegion.
	 */
	private boolean mVerbose = false;

	public UsercentricsManager()
	{
		Application.trace("UsercentricsManager.<ctor>()");
	}

	public void configure(String defaultLanguage, String currentVersion, boolean consentMediation, boolean verbose)
	{
		mVerbose = verbose;

		// The ids and the header image URL come from HconfHelper network values, not from the
		// parameters.
		String settingsId = HconfHelper.readNetwork("usercentrics settings id");
		String ruleSetId = HconfHelper.readNetwork("usercentrics ruleset id");
		mOptions.setSettingsId(settingsId);
		mOptions.setRuleSetId(ruleSetId);
		mOptions.setDefaultLanguage(defaultLanguage);
		mOptions.setVersion(currentVersion);
		mOptions.setConsentMediation(consentMediation);
		mOptions.setLoggerLevel(verbose ? UsercentricsLoggerLevel.DEBUG : UsercentricsLoggerLevel.NONE);
		String headerImageUrl = HconfHelper.readNetwork("usercentrics header image url");
		// Only the first call builds banner settings, so a different header image URL passed to a
		// later configure has no effect.
		createBannerSettings(headerImageUrl);

		if(verbose)
		{
			Application.trace("Usercentrics settings id = " + mOptions.getSettingsId());
			Application.trace("Usercentrics ruleset id = " + mOptions.getRuleSetId());
			Application.trace("Usercentrics header image url = " + headerImageUrl);
		}
	}

	public void init()
	{
		// Initialization has to come before isReady; the status is delivered through the callbacks
		// below, not returned.
		Usercentrics.initialize(ActivityManager.getActivity(), mOptions);
		
		Usercentrics.isReady(new Function1<UsercentricsReadyStatus, Unit>()
		{
			@Override
			public Unit invoke(UsercentricsReadyStatus status)
			{
				// A missing geolocation ruleset counts as not required. The flag is stored before
				// the native callback, so isCmpRegion already sees it when native code reacts.
				mRequiredAtLocation = (status.getGeolocationRuleset() != null) ? status.getGeolocationRuleset().getBannerRequiredAtLocation() : false;

				// Both branches send the same location flag and consent list, and only the status
				// ordinal differs.
				if (status.getShouldCollectConsent())
				{
					onReadyCallback(USERCENTRICS_STATUS.USERCENTRICS_CONSENT_SHOULD_COLLECT.ordinal(), mRequiredAtLocation, createServiceConsents(status.getConsents()));
					Application.trace("Usercentrics status - Consent should be collected");
				}
				else
				{
					onReadyCallback(USERCENTRICS_STATUS.USERCENTRICS_CONSENT_ALREADY_COLLECTED.ordinal(), mRequiredAtLocation, createServiceConsents(status.getConsents()));
					Application.trace("Usercentrics status - Consent has already been collected");
				}
				return Unit.INSTANCE;
			}
		}, new Function1<UsercentricsError, Unit>()
		{
			@Override
			public Unit invoke(UsercentricsError error)
			{
				// On error, native code gets USERCENTRICS_ERROR, false and an empty array instead
				// of consents.
				onReadyCallback(USERCENTRICS_STATUS.USERCENTRICS_ERROR.ordinal(), false, new ServiceConsentInfos[]{});
				Application.trace("Usercentrics status - failed with error: " + error.getMessage());
				return Unit.INSTANCE;
			}
		});
	}

	/**
	 * Without verbose, this returns the flag from the last ready status. With verbose, it returns
	 * true when the "usercentrics bundle id" network value is non-empty and equals the bundle id
	 * of a published app in the SDK's CMP settings, and otherwise falls back to the flag.
	 * NotReadyException is declared because that lookup goes through Usercentrics.getInstance().
	 */
	public boolean isCmpRegion() throws NotReadyException {
		if (!mVerbose) {
			return mRequiredAtLocation;
		}
		String bundleId = HconfHelper.readNetwork("usercentrics bundle id");
		if (!bundleId.isEmpty()) {
			List<PublishedApp> publishedApps = Usercentrics.getInstance().getCMPData().getSettings().getPublishedApps();
			if (publishedApps != null && !publishedApps.isEmpty()) {
				for(int i = 0; i < publishedApps.size(); i++) {
					PublishedApp app = publishedApps.get(i);					
					if (bundleId.equals(app.getBundleId())) {
						Application.trace("Usercentrics - Found a published App corresponding to bundle id: " + bundleId);				
						return true;
					}
				}
			}
		}
		return mRequiredAtLocation;
	}
	
	public void showFirstLayer()
	{
		// A new banner is built on each call from the shared settings, which are still null if
		// configure has not run.
		UsercentricsBanner banner = new UsercentricsBanner(ActivityManager.getActivity(), mBannerSettings);
		banner.showFirstLayer(new Function1<UsercentricsConsentUserResponse, Unit>()
		{
			@Override
			public Unit invoke(UsercentricsConsentUserResponse response)
			{
				// Forwards the SDK's interaction ordinal, the controller id and the converted
				// consents when the SDK delivers the user's response.
				onUserResponseCallback(response.getUserInteraction().ordinal(), response.getControllerId(), createServiceConsents(response.getConsents()));
				Application.trace("Received Usercentrics response from first layer.");
				return Unit.INSTANCE;
			}
		});
	}

	public void showSecondLayer()
	{
		UsercentricsBanner banner = new UsercentricsBanner(ActivityManager.getActivity(), mBannerSettings);
		banner.showSecondLayer(new Function1<UsercentricsConsentUserResponse, Unit>()
		{
			@Override
			public Unit invoke(UsercentricsConsentUserResponse response)
			{
				onUserResponseCallback(response.getUserInteraction().ordinal(), response.getControllerId(), createServiceConsents(response.getConsents()));
				Application.trace("Received Usercentrics response from second layer.");
				return Unit.INSTANCE;
			}
		});
	}
	
	/**
	 * On success only the location flag is cleared and no ready callback reaches native code. On
	 * failure the error is traced and the flag is kept.
	 */
	public void reset()
	{
		Usercentrics.getInstance().clearUserSession(new Function1<UsercentricsReadyStatus, Unit>()
		{
			@Override
			public Unit invoke(UsercentricsReadyStatus status)
			{
				mRequiredAtLocation = false;
				Application.trace("Usercentrics status - User session cleared");
				return Unit.INSTANCE;
			}
		}, new Function1<UsercentricsError, Unit>()
		{
			@Override
			public Unit invoke(UsercentricsError error)
			{
				Application.trace("Usercentrics status - failed with error: " + error.getMessage());
				return Unit.INSTANCE;
			}
		});
	}

	/**
	 * The TC string arrives asynchronously through onConsentStringCallback rather than as a return
	 * value.
	 */
	public void fetchConsentString()
	{
		Usercentrics.getInstance().getTCFData(new Function1<TCFData, Unit>()
		{
			@Override
			public Unit invoke(TCFData tcfData)
			{
				onConsentStringCallback(tcfData.getTcString());
				Application.trace("Received Usercentrics consent string from TCF data.");
				return Unit.INSTANCE;
			}
		});
	}

	public String getControllerId() {
		return Usercentrics.getInstance().getControllerId();
	}

	/**
	 * Records explicit acceptance of every service in the SDK and returns the resulting consents
	 * directly, with no native callback.
	 */
	public ServiceConsentInfos[] acceptAll() {
		List<UsercentricsServiceConsent> consents = Usercentrics.getInstance().acceptAll(UsercentricsConsentType.EXPLICIT);
		return createServiceConsents(consents);
	}

	/**
	 * Same as acceptAll, but records an explicit denial.
	 */
	public ServiceConsentInfos[] denyAll() {
		List<UsercentricsServiceConsent> consents = Usercentrics.getInstance().denyAll(UsercentricsConsentType.EXPLICIT, null);
		return createServiceConsents(consents);
	}

	/**
	 * Copies template id, data processor, version and status of each consent in list order; an
	 * empty list gives an empty array.
	 */
	private ServiceConsentInfos[] createServiceConsents(List<UsercentricsServiceConsent> consents) {
		ArrayList<ServiceConsentInfos> result = new ArrayList<ServiceConsentInfos>();
		for (UsercentricsServiceConsent serviceConsent : consents) {
			ServiceConsentInfos c = new ServiceConsentInfos();
			c.m_templateId = serviceConsent.getTemplateId();
			c.m_dataProcessor = serviceConsent.getDataProcessor();
			c.m_version = serviceConsent.getVersion();
			c.m_status = serviceConsent.getStatus();
			result.add(c);
		}
		return result.toArray(new ServiceConsentInfos[result.size()]);
	}

	// Native CallBacks:
	public native void onReadyCallback(int status, boolean isRequired, ServiceConsentInfos[] consents);
	/**
	 * Both are implemented on the native side: onReadyCallback above receives a
	 * USERCENTRICS_STATUS ordinal, and this one receives the TC string from fetchConsentString.
	 */
	public native void onConsentStringCallback(String consentString);
	public native void onUserResponseCallback(int userInteraction, String controllerId, ServiceConsentInfos[] consents);

	// PRIVATE

	private void createBannerSettings(String headerImageUrl)
	{
		if (mBannerSettings != null)
		{
			return;
		}
		// The first layer is a centred popup. A logo, with CENTER alignment and the value 180.0f,
		// is added only when the header URL is non-null and non-empty.
		UsercentricsLayout.Popup popup = new UsercentricsLayout.Popup(PopupPosition.CENTER, null, null);
		HeaderImageSettings.LogoSettings logoSettings = null;
		if ((headerImageUrl != null) && !headerImageUrl.isEmpty())
		{
			UsercentricsImage.ImageUrl imageUrl = new UsercentricsImage.ImageUrl(headerImageUrl);
			logoSettings = new HeaderImageSettings.LogoSettings(imageUrl, SectionAlignment.CENTER, 180.0f);
		}

		GeneralStyleSettings commonSettings = new GeneralStyleSettings(null, null, null, null, null, null, null, null, null, null,Boolean.TRUE, null, Boolean.FALSE);
		FirstLayerStyleSettings firstLayerSettings = new FirstLayerStyleSettings(popup, logoSettings, null, null, null, null, null, null);
		SecondLayerStyleSettings secondLayerSettings = new SecondLayerStyleSettings(null, Boolean.FALSE);
		mBannerSettings = new BannerSettings(commonSettings, firstLayerSettings, secondLayerSettings, null, null);
	}
}
