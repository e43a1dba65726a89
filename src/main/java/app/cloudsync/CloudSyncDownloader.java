package app.cloudsync;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonValue;

import java.io.File;

import app.core2.ChunkedDownloader;
import app.core2.Condition;

public abstract class CloudSyncDownloader {

    /**
     * Downloads in a single chunk to a fixed local file name that replaceCloudSyncZip later reads
     * back.
     */
    public static boolean downloadCloudSyncZip(JsonValue responseJsonValue,Condition listener)
    {
        ChunkedDownloader p_myChunkedDownloader = new ChunkedDownloader (1);
        p_myChunkedDownloader.listener = listener;
        long time1 = System.currentTimeMillis();

        int filesize = responseJsonValue.getInt("filesize");
        String download_url = responseJsonValue.getString("url");
        boolean downloaded = p_myChunkedDownloader.downloadFile(null, download_url, Gdx.files.h("downloaded_cloud_sync.zip"), filesize, true);
        SharedPrefsSync.debugLog("downloaded: "+downloaded, CloudSyncDownloader.class);
        long time2 = System.currentTimeMillis();
        SharedPrefsSync.debugLog("downloadFile time taken : "+(time2 - time1), CloudSyncDownloader.class);


        // After the initial sync, a few values are read from the zip only for debug logging; they
        // affect neither the result nor the file.
        if (CloudSyncManager.initialSyncDone)
        {
            File zipFile = (Gdx.files.h("downloaded_cloud_sync.zip")).file();

            String currentMetaRest = null;
            String metaRestWinCount = null;
            String launchCount1 = null;
            SharedPrefsSync.debugLog("peekDebugs getXmlValueFromZip fetchCloudSyncZipFromServer", SharedPrefsSync.class);
            String zipXmlFileName = "com.taltavik.CookingStarChef.xml";
            currentMetaRest = SharedPrefsSync.readXmlValueFromZip(zipFile.getPath(), zipXmlFileName, "currentMetaRestaurant");
            // "1" is the fallback when the key is absent, and it also selects which per-restaurant
            // win-count key is read next.
            currentMetaRest = currentMetaRest != null ? currentMetaRest : "1";
            SharedPrefsSync.debugLog("peekDebugs getXmlValueFromZip extracted from xml file: metaRest "+currentMetaRest, SharedPrefsSync.class);

            metaRestWinCount = SharedPrefsSync.readXmlValueFromZip(zipFile.getPath(), zipXmlFileName, "metaRestaurant"+currentMetaRest+"noOfWins");
            metaRestWinCount = metaRestWinCount != null ? metaRestWinCount : "1";
            SharedPrefsSync.debugLog("peekDebugs getXmlValueFromZip extracted from xml file: noOfWins "+metaRestWinCount, SharedPrefsSync.class);

            zipXmlFileName = "com.taltavik.extension.xml";
            launchCount1  = SharedPrefsSync.readXmlValueFromZip(zipFile.getPath(), zipXmlFileName, "launchCount");
            SharedPrefsSync.debugLog("peekDebugs getXmlValueFromZip extracted from xml file: launchCount "+launchCount1, SharedPrefsSync.class);
        }


        return downloaded;
    }


    /**
     * Returns false when the zip is missing or any exception is thrown; otherwise it returns the
     * restore's own result.
     */
    public static boolean replaceCloudSyncZip(SyncParams info, JsonValue responseJsonValue) {



        SharedPrefsSync.log("replaceCloudSyncZipFromServer "+info);

        // replace zip
        try {

            FileHandle file = Gdx.files.h("downloaded_cloud_sync.zip");
            if (file.j())
            {
                return SharedPrefsSync.runCloudSyncRestore(file.file( ), responseJsonValue, info);
            }
            else
            {
                SharedPrefsSync.debugLog("downloaded_cloud_sync.zip not found", SharedPrefsSync.class);
            }


        }
        catch (Exception e) {
            SharedPrefsSync.debugLog("replaceCloudSyncZip FAILED " + e.getMessage(), SharedPrefsSync.class);
            e.printStackTrace();
        }

        return false;
    }



}
