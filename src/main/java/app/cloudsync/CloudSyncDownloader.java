/*
 * Fetches the cloud sync archive to the local file downloaded_cloud_sync.zip and later hands that
 * file to the restore step. downloadCloudSyncZip reads the URL and size from the server JSON and
 * downloads through ChunkedDownloader, which reports to listener. replaceCloudSyncZip must run
 * after it, since it only looks for that same local file and passes it, with the JSON and sync
 * params, to AnalyticsLogger.runCloudSyncRestore.
 */
package app.cloudsync;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonValue;

import java.io.File;

import app.core2.ChunkedDownloader;
import app.core2.Condition;

public abstract class CloudSyncDownloader {

    /**
     * The JSON must contain "filesize" and "url", and the downloader's result is returned. Once
     * CloudSyncManager.initialSyncDone is set, a few preference values are read from XML files
     * inside the archive and written to the debug log.
     */
    public static boolean downloadCloudSyncZip(JsonValue responseJsonValue,Condition listener)
    {
        ChunkedDownloader p_myChunkedDownloader = new ChunkedDownloader (1);
        p_myChunkedDownloader.listener = listener;
        long time1 = System.currentTimeMillis();

        int filesize = responseJsonValue.getInt("filesize");
        String download_url = responseJsonValue.getString("url");
        // The file name here must match the one replaceCloudSyncZip looks up.
        boolean downloaded = p_myChunkedDownloader.downloadFile(null, download_url, Gdx.files.local("downloaded_cloud_sync.zip"), filesize, true);
        AnalyticsLogger.debugLog("downloaded: "+downloaded, CloudSyncDownloader.class);
        long time2 = System.currentTimeMillis();
        AnalyticsLogger.debugLog("downloadFile time taken : "+(time2 - time1), CloudSyncDownloader.class);


        if (CloudSyncManager.initialSyncDone)
        {
            File zipFile = (Gdx.files.local("downloaded_cloud_sync.zip")).file();

            String currentMetaRest = null;
            String metaRestWinCount = null;
            String launchCount1 = null;
            AnalyticsLogger.debugLog("peekDebugs getXmlValueFromZip fetchCloudSyncZipFromServer", AnalyticsLogger.class);
            String zipXmlFileName = "com.taltavik.CookingStarChef.xml";
            currentMetaRest = AnalyticsLogger.readXmlValueFromZip(zipFile.getPath(), zipXmlFileName, "currentMetaRestaurant");
            currentMetaRest = currentMetaRest != null ? currentMetaRest : "1";
            AnalyticsLogger.debugLog("peekDebugs getXmlValueFromZip extracted from xml file: metaRest "+currentMetaRest, AnalyticsLogger.class);

            // The key is built from the restaurant value read above, so "3" gives
            // "metaRestaurant3noOfWins". A missing value falls back to "1" in both reads.
            metaRestWinCount = AnalyticsLogger.readXmlValueFromZip(zipFile.getPath(), zipXmlFileName, "metaRestaurant"+currentMetaRest+"noOfWins");
            metaRestWinCount = metaRestWinCount != null ? metaRestWinCount : "1";
            AnalyticsLogger.debugLog("peekDebugs getXmlValueFromZip extracted from xml file: noOfWins "+metaRestWinCount, AnalyticsLogger.class);

            zipXmlFileName = "com.taltavik.extension.xml";
            launchCount1  = AnalyticsLogger.readXmlValueFromZip(zipFile.getPath(), zipXmlFileName, "launchCount");
            AnalyticsLogger.debugLog("peekDebugs getXmlValueFromZip extracted from xml file: launchCount "+launchCount1, AnalyticsLogger.class);
        }


        return downloaded;
    }


    /**
     * Returns false when the archive is missing or any exception is thrown; otherwise it returns
     * the result of runCloudSyncRestore.
     */
    public static boolean replaceCloudSyncZip(SyncParams info, JsonValue responseJsonValue) {



        AnalyticsLogger.log("replaceCloudSyncZipFromServer "+info);

        // replace zip
        try {

            FileHandle file = Gdx.files.local("downloaded_cloud_sync.zip");
            if (file.exists())
            {
                return AnalyticsLogger.runCloudSyncRestore(file.file( ), responseJsonValue, info);
            }
            else
            {
                AnalyticsLogger.debugLog("downloaded_cloud_sync.zip not found", AnalyticsLogger.class);
            }


        }
        catch (Exception e) {
            AnalyticsLogger.debugLog("replaceCloudSyncZip FAILED " + e.getMessage(), AnalyticsLogger.class);
            e.printStackTrace();
        }

        return false;
    }



}
