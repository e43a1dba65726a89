/*
 * Loads the app's build details from the unpacked Android manifest and string resources into the
 * static info object. Turns those details and platform identifiers into request parameters and
 * sends them to the backend on a background thread. The JSON reply is stored in
 * GameContext.serverFeedback and then drives the test-device flag, remote config, remote asset
 * checksums and dynamic config, in that order. buildParams dereferences info, so loadAppManifest
 * must have run successfully first.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import app.quaviren.QuaviRenManager;
import app.core2.GameController;
import app.core2.PlatformService2;
import app.common.KeyValueMap;
import app.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Reads the app's build information and reports it to the backend.
 */
public abstract class AppBootstrap {

    /**
     * Null until loadAppManifest reaches its assignment; if the manifest can't be read it stays
     * null, and if only strings.xml fails, appName stays null while the other fields are set.
     */
    public static AppBuildInfo info;

    public static class AppBuildInfo {
        public final boolean ready = true;

        public String versionCode;
        public String versionName;
        public String packageName;
        public String appName;
    }

    /**
     * Each pair is URL-encoded as UTF-8 and prefixed with "&", so keys a→"1" and b→"x y" give
     * "&a=1&b=x+y", and an empty map gives "". A null value becomes the text "null" through the
     * string concatenation. A pair whose key isn't a String is printed and skipped.
     */
    public static String buildQueryString(KeyValueMap params) {
        String queryString = "";
        final Object[] keySet = params.keys();
        for (int i = 0; i < keySet.length; i++) {
            try {
                queryString = queryString + "&" + URLEncoder.encode((String) keySet[i], "UTF-8") + "=" + URLEncoder.encode(params.get((String) keySet[i]) + "", "UTF-8");
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return queryString;
    }

    /**
     * Includes the platform's server params, since getDevice is true.
     */
    public static Map defaultParams() {
        return buildParams(true);
    }

    /**
     * Keys from getServerParams are added last, so they overwrite any default key of the same name.
     */
    public static Map buildParams(boolean getDevice) {
        // A fresh map on each call, so callers may add to it without affecting later calls.
        final Map newParams = new HashMap();

        newParams.put("platform", "android");
        newParams.put("appVersionName", info.versionName);
        newParams.put("buildType", "android");
        newParams.put("appVersion", info.versionCode);
        newParams.put("packageName", info.packageName);
        newParams.put("appName", info.appName);
        // Concatenating with "" turns a null device id into the text "null" rather than leaving
        // the key out.
        newParams.put("deviceUID", GameController.platform.getDeviceId() + "");
        String _int = GameController.platform.getInstallationId();
        // installation_id is sent only when the platform has one.
        if (_int != null) newParams.put("installation_id", "" + _int);
        if (getDevice) newParams.putAll(GameController.platform.getServerParams());

        return newParams;
    }


    /**
     * Returns at once; every result is delivered through GameContext statics once the thread
     * finishes, and any Throwable ends the thread with only a stack trace.
     */
    public static void startBackendRequest() {

        new Thread(new Runnable() {
            public boolean isRunning = true;

            @Override
            public void run() {
                try {

                    KeyValueMap requestParams = new KeyValueMap();
                    Map defaultParamsMap = defaultParams();
                    // Platform data is merged after the defaults, so it overwrites default keys
                    // with the same name.
                    defaultParamsMap.putAll(GameController.getPlatformData());
                    for (Object x : defaultParamsMap.entrySet()) {
                        Map.Entry d = (Map.Entry) x;
                        // Entries with a null key are dropped; values are cast to String, so a
                        // value of another type throws and the outer handler ends the request
                        // before anything is sent.
                        if (d != null && d.getKey() != null) {
                            requestParams.put((String) d.getKey(), (String) d.getValue());
                        }
                    }
                    String queryString = buildQueryString(requestParams);
                    QuaviRenManager.BundleList bundleList = null;
                    // Only the first request, before the asset manager has started, sends the
                    // bundle names and initialize=true. bundleList stays null otherwise, which
                    // later skips the checksum step.
                    if (!QuaviRenManager.isStarted()) {
                        bundleList = QuaviRenManager.buildBundleList();
                        queryString += "&bundleName=" + bundleList.joined;
                        queryString += "&initialize=true";
                    }

                    // Blocks this background thread for at most the 15000 timeout passed here.
                    String response = new PlatformService2().httpPost("https://backend.example/BackendManager/BackendManager.php", queryString, 15000);
                    // A null response leaves serverFeedback at whatever value it held before.
                    if (response != null) {
                        GameContext.serverFeedback = new JSONObject(response);
                    }
                    try {
                        // The flag is only ever turned on here; a false or missing isTestDevice
                        // leaves the earlier state untouched.
                        if (GameContext.serverFeedback.has("isTestDevice")) {
                            if (GameContext.serverFeedback.getBoolean("isTestDevice")) {
                                GameContext.isTestDevice = true;
                                GameController.platform.setTestMode(GameContext.isTestDevice);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Remote config is initialised and applied whatever the response, and a
                        // failure here is printed without stopping the later steps.
                        RemoteConfigManager.initConfig();
                        RemoteConfigManager.applyOnlineConfig();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bundleList != null && GameContext.serverFeedback.has("remote_asset")) {
                        try {
                            JSONObject assets = GameContext.serverFeedback.getJSONObject("remote_asset");

                            // Checksums are only applied when this request sent a bundle list;
                            // any exception is rethrown and then caught by the outer
                            // Throwable handler.
                            QuaviRenManager.applyRemoteChecksums(bundleList.names, assets, false);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                    try {
                        // The listener list is replaced before processing. Only Error is caught
                        // here, so an Exception from process reaches the outer handler and skips
                        // the response log.
                        GameContext.listeners = new ArrayList<>();
                        DynamicConfigManager.process(GameContext.serverFeedback);
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                    Logger.log("Response " + response);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Both files are found by cutting the local storage path at its last separator+"assets". For
     * example, "/x/app/assets/" becomes "/x/app", giving "/x/app/AndroidManifest.xml". If "assets"
     * isn't in the path, substring throws, the exception is printed and info stays null.
     */
    public static void loadAppManifest() {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(new File(Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets")) + File.separator + "AndroidManifest.xml"));
            // Merges adjacent text nodes so the attribute reads below see a normalised tree.
            document.getDocumentElement().normalize();
            info = new AppBuildInfo();

            // Attributes are read by their literal qualified names from the root manifest element.
            info.versionCode = document.getDocumentElement().getAttribute("android:versionCode");
            info.versionName = document.getDocumentElement().getAttribute("android:versionName");
            info.packageName = document.getDocumentElement().getAttribute("package");


            File xmlFile = new File(Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets")) + File.separator + "res" + File.separator + "values" + File.separator + "strings.xml");
            BufferedReader br = new BufferedReader(new FileReader(xmlFile));
            String st;
            // Scanned as plain text rather than parsed; every line containing app_name overwrites
            // appName, so the last match wins. The name is the text between the last "\">" and the
            // last "</", so <string name="app_name">Foo</string> gives Foo.
            while ((st = br.readLine()) != null) {
                if (st.contains("app_name")) {
                    info.appName = st.substring(st.lastIndexOf("\">") + 2, st.lastIndexOf("</"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
