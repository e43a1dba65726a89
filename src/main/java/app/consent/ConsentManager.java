package app.consent;

import app.util.Utility2;

import android.app.Activity;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.analytics2.Analytics;
import app.core2.GameController;
import app.core2.NamedTask;
import app.common.KeyValueMap;
import com.taltavik.riextensions.GameContext;

/**
 * Static state. requestConsentInfo sets consentInfoReady, and showConsentForm waits on it.
 */
public abstract class ConsentManager {
    public static String testDeviceHash = "12345";
    public static ConsentInformation consentInfo;
    public static boolean consentInfoReady = false;
    public static boolean testForceGeography = false;

    /**
     * Show a dialog telling the user they need to restart the game.
     * When they confirm, the activity is recreated.
     */
    public static void promptRestart() {
        showRestartDialog();
    }

    /** Reset consent state for a fresh fetch */
    public static void resetConsentState() {
        // With consentInfo null, showConsentForm computes hasIabString as false.
        consentInfoReady = false;
        consentInfo = null;
    }

    /**
     * Reads the current IAB string from SharedPreferences, updates userConsent,
     * and calls the appropriate init method.
     *
     * If initializing we check if the IAB changed and prompt to restart.
     *
     * @param initializing        false to continue with initOnConsent, true to prompt a restart if consent changed
     * @param updatedConsentInfo  the consent info object from the fresh fetch
     * @param hasIabString        true to parse the IAB consent string
     */
    public static void handleConsentStatus(final boolean initializing, final ConsentInformation updatedConsentInfo, final boolean hasIabString) {
        // Runs on its own thread. Any exception is printed; when not initializing, init still
        // continues if it has not been called yet.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean initCalled = false;
                try {
                    // The "0" default makes a missing string read as not consented. An empty
                    // stored string also reads as not consented.
                    String consentsString = PreferenceManager.getDefaultSharedPreferences((Context) GameContext.activity).getString("IABTCF_PurposeConsents", "0");
                    String prevConsentString = GameContext.defaultText;
                    // The previous value is kept first so the restart check can compare it.
                    GameContext.defaultText = consentsString;
                    //privacy options not required: treat as consented

                    if (updatedConsentInfo != null && updatedConsentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED) {
                        GameContext.userConsent = true;
                    } else {
                        //Check consent string to determine if user accepted or not
                        GameContext.userConsent = consentsString.startsWith("1");
                        if (hasIabString) {
                            //Use GDPR manager to log the result
                            GdprManager.logConsentResult(consentsString);
                        }
                    }

                    //Continue initialisation with the new consent
                    if (!initializing) {
                        // When not initializing, startup continues. When initializing, the restart
                        // prompt appears only if the string changed.
                        initCalled = true;
                        GameContext.initOnConsent(GameContext.activity, GameContext.initDictionary);
                    } else if (!consentsString.equals(prevConsentString)) {
                        //Prompt user to restart if consent has changed
                        promptRestart();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!initializing && !initCalled) {
                        GameContext.initOnConsent(GameContext.activity, GameContext.initDictionary);
                    }
                }
            }
        }).start();
    }

    /**
     * Request a consent information update from Google UMP and mark it ready when done.
     */
    public static void requestConsentInfo() {
        try {
            ConsentRequestParameters params;

            if (testForceGeography) {
                ConsentDebugSettings debugSettings = new ConsentDebugSettings
                        .Builder((Context) GameContext.activity)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                        .addTestDeviceHashedId(testDeviceHash)
                        .build();

                params = new ConsentRequestParameters
                        .Builder()
                        .setConsentDebugSettings(debugSettings)
                        .build();
            } else {
                params = new ConsentRequestParameters.Builder().build();
            }

            // Both listeners and the catch set consentInfoReady, so a failure still releases
            // showConsentForm.
            consentInfo = UserMessagingPlatform.getConsentInformation((Context) GameContext.activity);
            consentInfo.requestConsentInfoUpdate((Activity) GameContext.activity, params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            KeyValueMap eventParams = new KeyValueMap();
                            eventParams.put("status", "successful");
                            Analytics.logEvent("consentInfoUpdated", eventParams, true);
                            consentInfoReady = true;
                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {
                            KeyValueMap eventParams = new KeyValueMap();
                            eventParams.put("status", "failed");
                            eventParams.put("errorCode", formError.getMessage());
                            Analytics.logEvent("consentInfoUpdated", eventParams, true);
                            consentInfoReady = true;
                        }
                    });
        } catch (Exception e) {
            consentInfoReady = true;
            e.printStackTrace();
        }
    }

    /**
     * Show Google's UMP consent form. Waits for requestConsentInfo() to finish first.
     */
    public static void showConsentForm() {
        //wait for requestConsentInfo to finish before showing the form
        while (!consentInfoReady) {
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Utility2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Computed before the form opens: true only when a form exists and consent was not
                // already obtained.
                final boolean hasIabString = consentInfo != null
                        && consentInfo.isConsentFormAvailable()
                        && consentInfo.getConsentStatus() != ConsentInformation.ConsentStatus.OBTAINED;


                if (GameController.platform != null) {
                    GameController.platform.onFormShown();
                }

                UserMessagingPlatform.loadAndShowConsentFormIfRequired((Activity) GameContext.activity,
                        new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(final FormError formError) {
                                try {
                                    if (GameController.platform != null) {
                                        GameController.platform.onFormDismissed();
                                    }

                                    // Runs even when formError is set, so startup continues
                                    // without a completed form.
                                    handleConsentStatus(false, consentInfo, hasIabString);

                                    if (formError != null) {
                                        GameController.platform.sendEvent("Error", "Couldn't load privacy form. Please check your internet connection.", true, new NamedTask("OK"));
                                        System.out.println("RI_ error" + formError.getMessage());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Show a dialog asking the user to restart the game.
     * When they confirm, the activity is recreated.
     */
    public static void showRestartDialog() {
        Utility2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the Restart button recreates the activity.
                    GameController.platform.sendEvent("Game Restart", "Game needs to restart to apply settings.", true, new NamedTask("Restart", new Runnable() {
                        @Override
                        public void run() {
                            ((Activity) GameContext.activity).recreate();
                        }
                    }, true));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Show the privacy options form (lets users change their consent).
     */
    public static void showPrivacyOptionsForm() {
        UserMessagingPlatform.showPrivacyOptionsForm((Activity) GameContext.activity, new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(FormError formError) {
                if (formError == null) {
                    try {
                        // Passes initializing true, so only a changed string prompts a restart. A
                        // null info forces the string to be parsed.
                        handleConsentStatus(true, null, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    System.out.println("RI_ form error: " + formError.getMessage());
                    GameController.platform.sendEvent("Error", "Couldn't load privacy form. Please check your internet connection.", true, new NamedTask("OK"));
                }
            }
        });
    }
}
