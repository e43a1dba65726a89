/*
 * Static front for the storage client that holds the report files, plus device details, preference
 * access and a small HTTP helper. Platform-dependent answers compare getPlatform with android.
 * Without a client the platform counts as android, and the storage methods fall back to doing
 * nothing or returning empty or false.
 */
package analytics2;

import app.common.KeyValueMap;
import app.util.Logger;
import app.common.PrefsStore;
import app.util.Utility2;

import com.taltavik.riextensions.GameContext;
import com.tornelor.fast.intercept.RedirectTraffic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public abstract class AnalyticsHelper {

    /**
     * Must be set before AnalyticsAgent.init, which otherwise does nothing.
     */
    public static Storage helperClient;

    public static Storage getHelperClient() {
        return helperClient;
    }
    public static void setHelperClient(Storage helperClient) {
        AnalyticsHelper.helperClient = helperClient;
    }

    /**
     * The platform name is whatever the client's getPath returns.
     */
    public static String getPlatform() {
        if(helperClient == null)
            return "android";
        else
        return helperClient.getPath();
    }

    public static String getCountryCode() {
        if (getPlatform().equals("android"))
            return GameContext.country;
        else
            return "IN";
    }

    /**
     * Returns a small JSON string holding the id, or {} if building it throws; other platforms get
     * a fixed Desktop id.
     */
    public static String getDeviceId() {
        try {
            if (getPlatform().equals("android"))
                return (new JSONObject().put("AndroidId", Utility2.getUuid())).toString();
            else
                return (new JSONObject().put("deviceID", "Desktop")).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{}";
    }

    public static String getDeviceIdFor(String uuid) {
        try {
            if (getPlatform().equals("android"))
                return (new JSONObject().put("AndroidId", uuid)).toString();
            else
                return (new JSONObject().put("deviceID", "Desktop")).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{}";
    }


    public static String getDeviceModel() {
        if (getPlatform().equals("android"))
            return Utility2.getManufacturer();
        else
            return "Desktop";
    }

    public static String getDeviceSubModel() {
        if (getPlatform().equals("android"))
            return Utility2.getModel();
        else
            return "Desktop";
    }

    /**
     * Produces a query fragment with a leading ampersand: keys a and b with values 1 and 2 give
     * &a=1&b=2. Keys and values are URL-encoded as UTF-8, and a pair that fails to encode is left
     * out.
     */
    public static String encodeParams(KeyValueMap trackingParameters) {

        Object[] keys = trackingParameters.keys();

        String params = "";

        for (int i = 0; i < keys.length; i++) {
            try {
                params += "&" + URLEncoder.encode((String) keys[i], "UTF-8") + "=" + URLEncoder.encode("" + trackingParameters.get((String) keys[i]), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return params;
    }

    public static KeyValueMap createParamMap() {
        if (getPlatform().equals("android"))
            return Utility2.buildTrackingParams(false);
        else
            return new KeyValueMap();
    }

    /**
     * Sends id as the request body using the given method and returns the response lines joined
     * without separators. It returns null when GameContext.focusIgnored is set, on a 301 or 302
     * reply, or on any exception. Both timeouts are in milliseconds.
     */
    public static String sendHttpRequest(String url, int connectTimeoutMillis, int timeoutAfter, String id, String type) {

        Logger.log( "connection server: " + url);

        try {
            if (GameContext.focusIgnored)
                return null;
            // Plain http addresses are upgraded to https before the URL goes through the redirect
            // check.
            url = url.replace("http://", "https://");
            HttpURLConnection conn = (HttpURLConnection) RedirectTraffic.checkConnection(new URL(url)).openConnection();
            conn.setRequestMethod(type);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(connectTimeoutMillis);
            conn.setReadTimeout(timeoutAfter);

            // Splitting on ampersand and equals only logs each pair; the body sent is id
            // unchanged.
            String[] paramsObjs = id.split("&");

            for (int j = 0; j < paramsObjs.length; j++) {
                if (paramsObjs[j].contains("=")) {
                    String[] keyVal = paramsObjs[j].split("=");

                    if (keyVal.length >= 2) {
                        Logger.log( keyVal[0] + " ==> " + keyVal[1]);
                    }
                }
            }

            byte[] outputInBytes = id.getBytes("UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(outputInBytes);
            os.flush();
            os.close();


            conn.connect();
            int responseCode = conn.getResponseCode();

            boolean redirected = responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP;
            if (redirected) {
                return null;
            }
            BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

            StringBuffer result = new StringBuffer();
            String line;

            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            br.close();
            Logger.log("Server response: " + result.toString());
            return result.toString();
        } catch (Exception ex) {
            System.out.println("error in conn1:" + ex);
            ex.printStackTrace();

            return null;
        }

    }

    public static boolean hasKey(String key) {
        if (helperClient != null) {
            return helperClient.exists(key);
        }
        return false;
    }

    public static String readValue(String key) throws IOException {
        // Returns an empty string when no client is set, so callers read an empty report.
        if (helperClient == null)
            return "";
        return helperClient.read(key);
    }
    public static String getPreference(String key,String defaultValue){
        // Preferences go through PrefsStore and work without a storage client.
        return PrefsStore.getString(key,defaultValue);
    }
    public static void setPreference(String key,String value){
        PrefsStore.putString(key,value);
    }

    public static void writeValue(String key, String data) {
        if (helperClient != null) {
            helperClient.put(key,data);
        }
    }

    public static void appendReport(String fName, String report, boolean append) {
        // The append flag is passed to the client unchanged; without a client the report is
        // dropped.
        if (helperClient != null) {
            helperClient.write(fName, report, append);
        }
    }
}
