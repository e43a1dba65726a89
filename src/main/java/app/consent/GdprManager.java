package app.consent;

import app.util.Utility2;

import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.AdManager;

import push.NotificationHelper;
import app.analytics2.Analytics;
import app.config.AppInitConfig;
import app.common.KeyValueMap;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * All state is static. An instance exists only to serve as the ConsentAction.
 */
public class GdprManager implements ConsentAction {
	public static String countryCode;
	public static ConsentAction consentAction;
	public static boolean allCountriesEnabled;
	public static KeyValueMap gdprCountryList;

	/**
	 * Check if the user's country requires GDPR consent.
	 * Countries in the built-in list (or all countries, when enabled) require consent.
	 * In all other countries, GDPR consent is not required.
	 *
	 * @param code Two-letter country code or country name
	 * @return true if the country requires consent.
	 */
	public static boolean requiresConsent(String code) {
		//consent not needed at all?
		if (GameContext.sessionManager.shouldSkipConsent()) {
			// Skipping consent overrides everything below, including a null code.
			return false;
		}

		//country code is null?
		if (code == null) {
			// An unknown country is treated as needing consent.
			return true;
		}

		//GDPR for all countries enabled?
		if (allCountriesEnabled) {
			return true;
		}

		//check against the built-in country list where
		//the key is the country code and the value is the country name.
		// Is this country code a key? (like "DE")
		if (gdprCountryList.containsKey(code)) {
			return true;
		}

		//is this country name in the values? (like "GERMANY")
		if (gdprCountryList.map.containsValue(code)) {
			return true;
		}

		return false;
	}

	/**
	 * Decide if we need to show the GDPR consent dialog.
	 * <p>
	 * This function decides:
	 * - Should we show the consent dialog?
	 * - Or should we skip it?
	 *
	 * @return true = skip consent dialog, false = show consent dialog
	 */
	public static boolean initConsent() {
		InitTracker.onModuleStart("GDPR");
		//Consent not needed: store a denied consent and skip the dialog
		if (GameContext.sessionManager.shouldSkipConsent()) {
			GameContext.userConsent = false;
			Utility2.putExtensionString("userConsent", String.valueOf(GameContext.userConsent));
			return true;
		}

		consentAction = new GdprManager();

		// The "NA" default marks that no consent was ever stored.
		boolean notForStorage = Utility2.getExtensionString("userConsent", "NA").equals("NA");

		// && binds tighter than ||. Since skipping already returned above, this is
		// callConsumePurchaseMethod, first launch, or nothing stored.
		if (!GameContext.sessionManager.shouldSkipConsent() && AppInitConfig.instance().callConsumePurchaseMethod || (GameContext.launchCount == 1 || notForStorage)) {
			try {
				//Fetch the location if the country code is missing
				if (GdprManager.countryCode == null || GdprManager.countryCode.equalsIgnoreCase("") || GdprManager.countryCode.equalsIgnoreCase("NA"))  {
					GdprManager.countryCode = Utility2.getLocation();
					GameContext.setCountry(GdprManager.countryCode);
				}

				consentAction.execute();
			} catch (Exception e) {
				e.printStackTrace();
				// On failure startup continues with whatever userConsent already holds.
				GameContext.initOnConsent(GameContext.activity, GameContext.initDictionary);
			}
		} else {
			//load users consent from storage
			GameContext.userConsent = Boolean.parseBoolean(Utility2.getExtensionString("userConsent", "true"));
			return true;
		}

		// False means execute() took over, and startup continues from its callbacks.
		return false;
	}

	/**
	 * Load the list of countries that need GDPR consent.
	 * This list is built-in by default, but can be extended
	 * through applyRemoteConfig.
	 */
	public static void loadCountryList() {
		// Replaces the whole list, so remote additionalCountries are dropped until
		// applyRemoteConfig runs again.
		gdprCountryList = new KeyValueMap();
		gdprCountryList.put("AL", "ALBANIA");
		gdprCountryList.put("AM", "ARMENIA");
		gdprCountryList.put("AD", "ANDORRA");
		gdprCountryList.put("AT", "AUSTRIA");
		gdprCountryList.put("AZ", "AZERBAIJAN");
		gdprCountryList.put("BE", "BELGIUM");
		gdprCountryList.put("BY", "BELARUS");
		gdprCountryList.put("BA", "BOSNIA AND HERZEGOVINA");
		gdprCountryList.put("BG", "BULGARIA");
		gdprCountryList.put("CY", "CYPRUS");
		gdprCountryList.put("CZ", "CZECH REPUBLIC");
		gdprCountryList.put("DK", "DENMARK");
		gdprCountryList.put("EE", "ESTONIA");
		gdprCountryList.put("FI", "FINLAND");
		gdprCountryList.put("FR", "FRANCE");
		gdprCountryList.put("GE", "GEORGIA");
		gdprCountryList.put("GR", "GREECE");
		gdprCountryList.put("DE", "GERMANY");
		gdprCountryList.put("HR", "CROATIA");
		gdprCountryList.put("HU", "HUNGARY");
		gdprCountryList.put("IS", "ICELAND");
		gdprCountryList.put("IE", "IRELAND");
		gdprCountryList.put("IT", "ITALY");
		gdprCountryList.put("KZ", "KAZAKASTAN");
		gdprCountryList.put("LV", "LATVIA");
		gdprCountryList.put("LI", "LIECHTENSTEIN");
		gdprCountryList.put("LT", "LITHUANIA");
		gdprCountryList.put("LU", "LUXEMBOURG");
		gdprCountryList.put("MK", "MACEDONIA");
		gdprCountryList.put("MT", "MALTA");
		gdprCountryList.put("MD", "MOLDOVA");
		gdprCountryList.put("MC", "MONACO");
		gdprCountryList.put("NL", "NETHERLANDS");
		gdprCountryList.put("PL", "POLAND");
		gdprCountryList.put("PT", "PORTUGAL");
		gdprCountryList.put("RO", "ROMANIA");
		gdprCountryList.put("SM", "SAN MARINO");
		gdprCountryList.put("SK", "SLOVAKIA");
		gdprCountryList.put("SI", "SLOVENIA");
		gdprCountryList.put("ES", "SPAIN");
		gdprCountryList.put("SE", "SWEDEN");
		gdprCountryList.put("CH", "SWITZERLAND");
		gdprCountryList.put("TR", "TURKEY");
		gdprCountryList.put("UA", "UKRAINE");
		gdprCountryList.put("GB", "UNITED KINGDOM");
		gdprCountryList.put("RS", "SERBIA");
		gdprCountryList.put("VA", "HOLY SEE (VATICAN CITY STATE)");
	}

	/**
	 * Reload the built-in country list.
	 */
	public static void reloadCountryList() {
		loadCountryList();
	}

	/**
	 * Same as initConsent().
	 *
	 * @return true = skip consent dialog, false = show consent dialog
	 */
	public static boolean isConsentRequired() {
		// Not a pure query: it runs initConsent with all its side effects.
		return initConsent();
	}

	public static void logPrivacyDialogShown(boolean isUserInitiated) {
		KeyValueMap eventParams = new KeyValueMap();

		// Null and empty country codes are logged as distinct values.
		if (countryCode == null) {
			eventParams.put("country", "null");
		} else if (countryCode.isEmpty()) {
			eventParams.put("country", "empty");
		} else {
			eventParams.put("country", countryCode);
		}

		eventParams.put("isUserInitiated", isUserInitiated);
		Analytics.logEvent("ri_privacy_dialog_shown", eventParams, false);
	}

	/**
	 * Apply GDPR settings from a JSON object.
	 *
	 * @param remoteCountries Dictionary of remote settings
	 */
	public static void applyRemoteConfig(JSONObject remoteCountries) {
		try {
			// Each key is optional, and a missing one keeps the current value. A bad value throws
			// and stops the rest, but keys already read stay applied.
			if (remoteCountries.has("allCountriesEnabled")) {
				allCountriesEnabled = remoteCountries.getBoolean("allCountriesEnabled");
			}
			if (remoteCountries.has("useCertifiedPolicyDialogue")) {
				AppInitConfig.instance().callConsumePurchaseMethod = remoteCountries.getBoolean("useCertifiedPolicyDialogue");
			}
			if (remoteCountries.has("testForceGeography")) {
				ConsentManager.testForceGeography = remoteCountries.getBoolean("testForceGeography");
			}
			if (remoteCountries.has("testDeviceHash")) {
				ConsentManager.testDeviceHash = remoteCountries.getString("testDeviceHash");
			}
			if (remoteCountries.has("additionalCountries")) {
				JSONObject jObj = remoteCountries.getJSONObject("additionalCountries");
				Iterator<String> keys = jObj.keys();

				while (keys.hasNext()) {
					String key = keys.next();
					String valueForKey = jObj.getString(key);
					// loadCountryList must run first; otherwise put throws and the catch drops the
					// additions.
					gdprCountryList.put(key, valueForKey);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void logConsentResult(String consentsString) {
		KeyValueMap eventParams = new KeyValueMap();

		if (countryCode == null) {
			eventParams.put("country", "null");
		} else if (countryCode.isEmpty()) {
			eventParams.put("country", "empty");
		} else {
			eventParams.put("country", countryCode);
		}

		eventParams.put("consentString", consentsString);

		// Storing the result lets initConsent skip the dialog on later launches.
		if (GameContext.userConsent) {
			Utility2.putExtensionString("userConsent", "true");
			Analytics.logEvent("ri_privacy_dialog_accepted", eventParams, false);
		} else {
			Utility2.putExtensionString("userConsent", "false");
			Analytics.logEvent("ri_privacy_dialog_denied", eventParams, false);
		}
	}

	public static void applyConsentToAds(boolean canPersonalise){
		AdManager.setCacheCountEnabled(canPersonalise);
		NotificationHelper.setPushEnabled(canPersonalise);
		Analytics.setUserConsent(canPersonalise);
	}

	@Override
	public void execute() {
		// A known country outside the list needs no consent; otherwise ask for it
		// when the country is known or the network is available.
		if ((GdprManager.countryCode != null && !GdprManager.countryCode.isEmpty()) && !GdprManager.requiresConsent(GdprManager.countryCode)) {
			System.out.println("GDPR>>> Country was not null or country is Non EU");
			GameContext.userConsent = true;
			Utility2.putExtensionString("userConsent", "true");
			System.out.println("TEST");
			GameContext.initOnConsent(GameContext.activity, GameContext.initDictionary);
		} else {
			// Without a country or a network, consent is set to false and startup continues.
			if (((GdprManager.countryCode != null && !GdprManager.countryCode.isEmpty()) || Utility2.isNetworkConnected())) {
				ConsentManager.showConsentForm();
			} else {
				GameContext.userConsent = false;
				GameContext.initOnConsent(GameContext.activity, GameContext.initDictionary);
			}
		}
	}
}
