/*
 * Holds the flags and login data for one cloud sync request, read by
 * CloudSync.performUploadTaskActual and postMultipart. buildLabel makes a log tag from a random
 * three-letter code plus the phase flags that are set. describe gives a readable summary, and
 * getSyncSpot picks the one spot reported to the server.
 */
package app.cloudsync;

import org.json.JSONObject;

import app.core2.MathUtils2;

public class SyncParams {
    public String selectedData;
    public boolean onPauseUpload; // aka performUploadTask upload
    public boolean initialSync;
    /**
     * When set, CloudSyncManager.checkTimeout is consulted during the upload and can abort it.
     */
    public boolean checkForTimeOut;
    public boolean signIn;
    public boolean signOut;
    public boolean dontAbort;
    public JSONObject googleInfo, facebookInfo, amazonInfo;

    /**
     * A positive value makes performUploadTaskActual send the table fields instead of any login
     * data.
     */
    public int tableId;
    public String tableType;

    /**
     * Produces labels such as "[qKz](onPauseUpload)". The code is random, so labels tell runs
     * apart in logs but are not guaranteed unique.
     */
    public String buildLabel() {
        String code = generateCode();
        code = "[" + code + "]";
        AnalyticsLogger.debugLog("generate code.." + code, AnalyticsLogger.class);


        if (onPauseUpload) {
            code += "(onPauseUpload)";
        }

        if (initialSync) {
            code += "(initialSync)";
        }

        if (signIn) {
            code += "(signIN)";
        }

        if (signOut) {
            code += "(signOut)";
        }

        return code;
    }

    public String describe() {
        String desc = "";
        if (signIn) {
            desc += "" + "userAttemptingLogIn";
        }
        if (dontAbort) {
            desc += "dontAbort";
        }
        if(onPauseUpload) {
            desc += "onPauseUpload";
        }
        if (googleInfo != null) {
            desc += desc.isEmpty() ? "" : ",";
            desc += "attemptingLogInGoogleInfo";
        }
        if (amazonInfo != null) {
            desc += desc.isEmpty() ? "" : ",";
            desc += "attemptingLogInAmazonInfo";
        }
        if (facebookInfo != null) {
            desc += desc.isEmpty() ? "" : ",";
            desc += "attemptingLogInFacebookInfo";
        }

        if (checkForTimeOut) {
            desc += desc.isEmpty() ? "" : ",";
            desc += "checkForTimeOut";
        }

        if (selectedData != null) {
            desc += desc.isEmpty() ? "" : ",";
            desc += "dataSelectedToResolveConflict";
        }

        if (signOut) {
            desc += desc.isEmpty() ? "" : ",";
            desc += "userAttemptingLogOut";
        }

         if (tableId > 0) {
            desc += desc.isEmpty() ? "" : ",";
            desc += "cloudSyncTableID-" + tableId + ",type-" + tableType;
        }

        if(initialSync) {
            desc += "initialSync";
        }

        // With no flag set, the summary is "uploadingData".
        if(desc.isEmpty()) {
            desc = "uploadingData";
        }
        return desc;
    }

    /**
     * The first match wins, in the order initialSync, onPauseUpload, signIn, signOut; for example,
     * initialSync and signIn together report "launch".
     */
    public String getSyncSpot() {
        if (initialSync) {
            return "launch";
        } else if (onPauseUpload) {
            return "onPause";
        } else if (signIn) {
            return "signIn";
        } else if (signOut) {
            return "signOut";
        } else {
            return null;
        }
    }


    /**
     * Each of the three letters picks a case by coin flip and then one of 26 letters, so there are
     * 52^3 = 140,608 possible codes.
     */
    public static String generateCode() {
        StringBuilder stringBuilder = new StringBuilder();
        int length = 3;

        // random mix of upper and lower case letters
        for (int i = 0; i < length; i++) {
            char c;
            if (MathUtils2.randomBoolean()) {
                c = (char) (MathUtils2.randomInt(26) + 'A');
            } else {
                c = (char) (MathUtils2.randomInt(26) + 'a');
            }

            stringBuilder.append(c);
        }

        return stringBuilder.toString();
    }
}
