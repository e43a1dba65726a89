/*
 * Fetches a server-chosen ad by posting tracking parameters to adServerUrl and reading the JSON
 * render, action and beacon arrays. A webview entry makes requestAd cache an HTML page and its
 * asset files under getLocalRoot()/spot/configId, fill eventParams and return at once. Image and
 * text entries instead lead to a bitmap download, a required click URL and a beacon list. showAd
 * depends on eventParams and the cached files from a webview request, finding a video file there
 * before switching scene, while setLabel records why a request failed.
 */
package com.taltavik.riextensions.admanager.implementations;

import app.util.Logger;
import app.util.Utility2;

import app.common.KeyValueMap;

import android.content.Context;
import android.graphics.Bitmap;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.GameContext;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;

import app.core2.GameController;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ads.TimedSession;

public class ServersideAd extends TimedSession {
    /**
     * Static and mutable, so every instance posts to whatever value it holds at request time.
     */
    public static String adServerUrl = "https://adserver.example/adManager/serverside/ad.php?gaID=0";

    /**
     * Filled only by the webview path of requestAd; showAd reads directory_path from it and adds
     * spot_name.
     */
    public KeyValueMap eventParams;
    /**
     * Server-supplied folder name, accepted only if it resolves to a direct child of the spot
     * folder.
     */
    public String configId = null;

    public String spot;
    public Bitmap adBitmap = null;
    public String bitmapUrl = null;
    public String text = null;
    public String clickUrl = null;
    public String[] beacons = null;
    public boolean clickAction = false;
    /**
     * Shared by all instances; every request that reaches the bitmap step overwrites it, even one
     * that then fails the checks after it.
     */
    public static Bitmap sharedBitmap;
    public static ServersideAd activeAd;
    public boolean flag = false;

    @Override
    public boolean requestAd(String keyword, String placement) {
        Logger.log("cache serversidead ad");
        // spot names the per-location cache folder and is echoed back in eventParams.
        spot = keyword;
        try {
            markStart();
            KeyValueMap tParams = Utility2.buildTrackingParams(true);
            tParams.put("adLocation", spot);
            tParams.put("isWebviewSupport", Boolean.TRUE);

            String responseString = Utility2.postToServer(adServerUrl, Utility2.encodeParams(tParams), "POST");

            // A missing reply or one shorter than 10 characters counts as no ad, before any JSON
            // parsing is tried.
            if (responseString == null || responseString.length() < 10) {
                setLabel("responseString:" + responseString);
                return false;
            }

            JSONObject responseObject = new JSONObject(responseString);
            JSONArray renderArray = responseObject.getJSONArray("render");

            // Entries are read in order; a webview entry returns from inside the loop, so entries
            // after it are ignored, while image and text entries overwrite earlier ones of the
            // same type.
            for (int i = 0; i < renderArray.length(); i++) {
                JSONObject ob = renderArray.getJSONObject(i);
                String type = ob.getString("type");

                switch (type){
                    case "webview":
                        bitmapUrl = ob.getString("url");
                        logServer("WebView URL : " + adServerUrl);
                        JSONArray fileUrls = ob.getJSONArray("files");
                        // The page is fetched by posting the same tracking parameters to the
                        // render URL; a null result means no HTML is written below, but the
                        // request goes on.
                        String params = Utility2.encodeParams(tParams);
                        String html = Utility2.postToServer(bitmapUrl, params, "POST");

                        configId = ob.getString("config_id");
                        String assetDirLocation = getLocalRoot() + "/" + spot + "/";
                        File assetDirectory = new File(assetDirLocation);
                        // Rejects config ids that would leave the spot folder: abc gives
                        // /root/spot/abc with parent /root/spot and passes, ../x resolves to
                        // /root/x with parent /root and fails.
                        if (!isDirectChild(assetDirectory, configId)) {
                            logServer("Invalid config id " + configId);
                            setLabel("invalidConfigId:" + configId);
                            return false;
                        }
                        // listFiles gives null when the spot folder is not a directory yet;
                        // otherwise the loop keeps only the current config folder, comparing names
                        // case-insensitively and leaving plain files alone.
                        File[] files = assetDirectory.listFiles();
                        // Remove folders left over from other ad configurations of this spot
                        if (null != files)
                            for (File file : files)
                                if(file.isDirectory() && !configId.equalsIgnoreCase(file.getName())){
                                    Utility2.deleteRecursively(file);
                                }

                        String htmlFilePath = getLocalRoot() + "/" + spot + "/" + configId + "/WebView.html";
                        File htmlFile = new File(htmlFilePath);
                        // An existing WebView.html is kept as is, so a cached page is not
                        // rewritten from the new reply.
                        if (!htmlFile.exists()) {
                            File parent = htmlFile.getParentFile();
                            if (parent != null) {
                                // mkdirs also creates the spot folder on the first request for
                                // this spot.
                                parent.mkdirs();
                            }
                            if(html != null) {
                                FileWriter writer = null;
                                BufferedWriter bw = null;
                                try {
                                    writer = new FileWriter(htmlFile);
                                    bw = new BufferedWriter(writer);
                                    bw.write(html);
                                    bw.close();
                                } catch (Exception e) {
                                    // On a write error the partial page is deleted so a later
                                    // request will not find and reuse a truncated file, then the
                                    // request fails.
                                    try {
                                        htmlFile.delete();
                                        if (writer != null) writer.close();
                                        if (bw != null) bw.close();
                                        setLabel("writerFailed");
                                        return false;
                                    } catch (Exception closeException) {
                                        setLabel("writerFailedException");
                                        e.printStackTrace();
                                        return false;
                                    }
                                }
                            }
                        }
                        // Each file is stored in the config folder under the last path segment of
                        // its URL; video.webm is skipped, files already present are kept, and the
                        // first copy or download failure fails the request with earlier files left
                        // in place.
                        for (int j = 0; j < fileUrls.length(); j++) {
                            String url = fileUrls.get(j).toString();
                            String fileName = url.substring(url.lastIndexOf('/') + 1);
                            if(fileName.equals("video.webm"))continue;
                            if (!isDirectChild(new File(assetDirectory, configId), fileName)) {
                                logServer("Invalid file name " + fileName);
                                setLabel("invalidFileName:" + fileName);
                                return false;
                            }
                            String filePath = getLocalRoot() + "/" + spot + "/" + configId + "/" + fileName;
                            logServer("File To download : "+fileName + " : " + filePath);
                            if (!(new File(filePath).exists())) {
                                boolean success;
                                if(url.startsWith("assets/")){
                                    success  = Utility2.copyAssetToFile(url,filePath);
                                    if(!success) {
                                        logServer("Failed to copy file " + url);
                                        setLabel("Failed to copy file" + url);
                                        return false;
                                    }
                                }else {
                                    success  = Utility2.downloadFile(url, filePath);
                                    if(!success) {
                                        logServer("Failed to download file " + url);
                                        setLabel("Failed to download file " + url);
                                        return false;
                                    }
                                }
                            }
                            else
                                logServer("File already in memory, No need to download");
                        }
                        eventParams = new KeyValueMap();
                        // A relative path, /serverAdLocal/spot/configId/, used by showAd for its
                        // Gdx local file lookup and mirroring the layout built under
                        // getLocalRoot().
                        eventParams.put("directory_path", String.format("/%s/%s/%s/", "serverAdLocal", spot, configId));
                        // getJSONObject and getString throw when a key is missing, which the outer
                        // catch turns into a failed request.
                        eventParams.put("play_button",  ob.getJSONObject("play_button"));
                        eventParams.put("close_button",  ob.getJSONObject("close_button"));
                        eventParams.put("event_url",  responseObject.getString("event_url"));
                        eventParams.put("store_url", ob.getString("store_url"));
                        eventParams.put("campaign_id", ob.getString("campaign_id"));
                        eventParams.put("spot", spot);
                        eventParams.put("cacheTimeInSeconds", elapsedSeconds());
                        // False on Amazon devices or when the reply lacks the flag; otherwise the
                        // reply's boolean decides.
                        eventParams.put("isVideoClickable", !GameContext.isAmazonDevice && responseObject.has("isVideoClickable") && responseObject.getBoolean("isVideoClickable"));
                        markEnd();
                        return true;

                    case "image":
                        bitmapUrl = ob.getString("url");
                        Logger.log("-----serverSideAd bitmapUrl = " + bitmapUrl);
                        break;

                    case "text":
                        text = ob.getString("text");
                        Logger.log("-----serverSideAd text = " + text);
                        break;
                }
            }


            // Runs after the render loop even when only text was found, in which case bitmapUrl
            // may still be null.
            Bitmap bitmap = Utility2.downloadBitmap(bitmapUrl);
            adBitmap = bitmap;
            sharedBitmap = bitmap;

            // The ad is usable with a downloaded bitmap from a known URL or with text alone; for
            // example, text set with a null bitmap still passes.
            if (!((bitmapUrl != null && bitmap != null) || text != null)) {
                setLabel("URL:" + adServerUrl + " bitmap:" + bitmap + " text:" + text);
                return false;
            }

            JSONArray actionArray = responseObject.getJSONArray("action");
            // The last url-type entry sets clickUrl and the last entry overall sets clickAction,
            // true only for action "1"; every entry needs type and action fields or getString
            // throws.
            for (int i = 0; i < actionArray.length(); i++) {
                JSONObject ob = actionArray.getJSONObject(i);
                if (ob.getString("type").equals("url")) {
                    clickUrl = ob.getString("url");
                    Logger.log("----clickUrl in cacheAd = " + clickUrl);
                }
                if (ob.getString("action") != null) {
                    clickAction = ob.getString("action").equals("1");
                }
            }


            // A blank or missing click target rejects the ad even when a bitmap or text is
            // present.
            if (clickUrl == null || clickUrl.trim().equals("")) {
                setLabel("clickUrl:" + clickUrl);
                return false;
            }

            // The beacon array is required and is copied into beacons, the array PrefetchThread
            // posts.
            JSONArray beaconObjects = responseObject.getJSONArray("beacon");
            beacons = new String[beaconObjects.length()];
            for (int i = 0; i < beacons.length; i++) {
                beacons[i] = beaconObjects.getString(i);
            }

            markEnd();
            return true;
        } catch (Exception e) {
            // Every parse, network or file exception, including missing JSON keys, ends here as a
            // failed request with its message in the label.
            setLabel("clickUrl:" + e.getMessage());
            Logger.log("<<Exception Invalid response for House AD-----!!!!!!");
            e.printStackTrace();
            return false;
        }
    }

    private void logServer(String message){
        Logger.log("<SERVER_AD>"+message);
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the check;
     * an IOException propagates and requestAd treats it as failure.
     */
    private static boolean isDirectChild(File parent, String name) throws IOException {
        if (name == null) return false;
        File child = new File(parent, name);
        return parent.getCanonicalFile().equals(child.getCanonicalFile().getParentFile());
    }

    @Override
    public void cancelAd() {

    }

    @Override
    public boolean isActive() {
        // Reports active unconditionally, whether or not an ad was cached.
        return true;
    }

    @Override
    public void showAd(String model) {
        // Requires eventParams from a successful webview request; after an image or text request
        // it is still null and this line throws.
        eventParams.put("spot_name", spot);
        String directoryPath = (String) eventParams.get("directory_path");
        // Takes the first name File.list returns that contains video-new., ignoring case;
        // requireNonNull throws if the folder is missing and the index throws if no such file
        // exists.
        String filename =  Objects.requireNonNull(Gdx.files.local(directoryPath).file().list((dir, name) -> isVideoFile(dir, name)))[0];
        // Scene 14 opens only when the found file still exists; otherwise showAd does nothing.
        if(Gdx.files.local(String.format("%s/%s", directoryPath, filename)).exists())
            GameController.switchScene(14, eventParams);
    }

    public static void resetState(){
        Logger.log("serversidead init");
    }

    public static String getLocalRoot(){
        // Requires GameContext.activity to be an Android Context; the same root holds every spot
        // and config folder.
        return ((Context)GameContext.activity).getFilesDir().getPath() + "/serverAdLocal";
    }

    public static boolean isVideoFile(File dir, String name) {
        // dir is ignored; matching is a case-insensitive substring test, so VIDEO-NEW.mp4 matches
        // but video.webm does not.
        return name.toLowerCase().contains("video-new.");
    }
}
