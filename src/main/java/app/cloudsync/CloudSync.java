/*
 * Uploads the app's saved data to a cloud sync server as a multipart POST and backs each upload
 * with a delayed WorkManager job. performUploadTask queues runOnPauseUpload on a single-thread
 * executor. performUploadOnPause throttles by the time since the last upload: it either only
 * schedules the worker, or schedules it and then calls performUploadTaskActual, which builds the
 * request fields, zips the data and hands both to postMultipart. A non-null server response
 * cancels the tagged worker, so the job stays queued only when the direct upload gets nothing
 * back. The static timing fields are shared state: initUploadState loads lastUploadTime from
 * preferences and markUploadTime updates and stores it.
 */
package app.cloudsync;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.cloudsync2.CloudSyncWorker;
import com.tornelor.fast.intercept.RedirectTraffic;

import app.analytics.workmanager.WorkManagerHelper;
import app.core2.PlatformService2;
import app.common.KeyValueMap;
import app.util.Utility2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public abstract class CloudSync {

    /**
     * Single-thread executor created by initUploadState; uploads queued through performUploadTask
     * run one at a time, in the order they were submitted.
     */
    public static ExecutorService uploadExecutor;

    //define some time out constants to avoid infinite loop while connecting to server
    public static int connectTimeoutMs = 30000;
    /**
     * Both values are applied to each connection in postMultipart, in milliseconds, so 30000 is 30
     * seconds.
     */
    public static int readTimeoutMs = 30000;

    /**
     * Wall-clock time of the last upload attempt. It is -1 after initUploadState when nothing is
     * stored, which makes the elapsed time very large so the first upload is not throttled.
     */
    public static long lastUploadTime; // in milliseconds

    /**
     * Earliest time a direct upload is due; performUploadOnPause sets it when throttling and
     * resets it to -1 when it uploads at once.
     */
    public static long nextAllowedTime; // in milliseconds


    /**
     * Compared against the whole seconds elapsed since lastUploadTime.
     */
    public static long thresholdSeconds = 2; // don't update more often than this
    /**
     * Added to every worker delay scheduled by performUploadOnPause, so the worker starts at least
     * this many seconds out.
     */
    public static int minIntervalSeconds = 1; // never go less than this

    /**
     * Cancels every WorkManager request carrying the tag that enqueueWorker attaches, whatever TAG
     * is; TAG only labels the log line.
     */
    public static void cancelWorker(String TAG) {
        AnalyticsLogger.debugLog(TAG + "cancel worker thread", CloudSync.class);
        WorkManagerHelper.cancelWorkByTag("CLOUD_SYNC_WORKER");
    }

    /**
     * Sends one multipart/form-data POST: a "file" part holding the first file of the list, if
     * there is one, then one text part per name=value pair in POST_PARAMS. Returns the response
     * body with its line breaks removed. Returns null when focus is ignored, the connection cannot
     * be opened, a timeout check trips, or an exception is thrown; the finally block disconnects
     * any opened connection.
     */
    public static String postMultipart(String url, String POST_PARAMS, ArrayList<File> files, String TAG, SyncParams params) {

        if (GameContext.focusIgnored) {
            return null;
        }

        AnalyticsLogger.debugLog(TAG + "(uploading..)(" + url + ", " + files + ")", CloudSync.class);
        HttpURLConnection connection = null;


        try {
            long time = System.currentTimeMillis();
            URL obj = new URL(url);
            try {

                // The scheme check only picks the cast; both branches open the connection from the
                // URL returned by RedirectTraffic.checkConnection.
                if (url.contains("https://")) {
                    connection = (HttpsURLConnection) RedirectTraffic.checkConnection(obj).openConnection();
                } else {
                    connection = (HttpURLConnection) RedirectTraffic.checkConnection(obj).openConnection();
                }
                AnalyticsLogger.debugLog(TAG + "(uploading..connection successful)" + (System.currentTimeMillis() - time), CloudSync.class);
            } catch (Exception e) {
                e.printStackTrace();
                // Returns before any request setup; connection is still null here, so the finally
                // block has nothing to disconnect.
                return null;
            }


            long time2;
            DataOutputStream outputStream;

            //Boundary to use
            String boundary = "*****";
            byte buffer[];
            //Request properties

            time2 = System.currentTimeMillis();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            connection.setRequestProperty("enctype", "multipart/form-data");
            // The same boundary literal must open every part written below and, with a trailing
            // "--", close the body; this header tells the server where the parts split.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            //start sending the request

            OutputStream outputStreamSys = connection.getOutputStream();
            AnalyticsLogger.debugLog(TAG + ":(uploading..getOutPutStream()):" + (System.currentTimeMillis() - time2), CloudSync.class);

            // When the caller asks for timeout checks, CloudSyncManager.checkTimeout is consulted
            // here, after each file chunk and after each form field; a true result closes the
            // streams, disconnects and returns null.
            if (params != null && params.checkForTimeOut) {
                if (CloudSyncManager.checkTimeout(TAG + "afterConnectionGetOutPutStream")) {
                    if (outputStreamSys != null) {
                        outputStreamSys.close();
                    }
                    connection.disconnect();
                    return null;   //connection couldn't be made with the server
                }
            }

            time2 = System.currentTimeMillis();
            outputStream = new DataOutputStream(outputStreamSys);
            AnalyticsLogger.debugLog(TAG + ":(uploading..genDataOutputStream()):" + (System.currentTimeMillis() - time2), CloudSync.class);


            time2 = System.currentTimeMillis();

            // Only files.get(0) is sent. An empty list, as when selectedData is "cloud", gives a
            // body made only of form fields.
            if (files.size() > 0) {
                File sourceFile = files.get(0);
                //Load a FileInputStream
                FileInputStream fileInputStream = new FileInputStream(sourceFile);

                //Add start boundary
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + sourceFile.getName() + "\"\r\n");
                outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + "\r\n");
                outputStream.writeBytes("\r\n");

                //Allocate a byte buffer
                int bufferSize = Math.min(fileInputStream.available(), 1024 * 512); //512KB
                buffer = new byte[bufferSize];
                int bytes_read = fileInputStream.read(buffer, 0, bufferSize);
                long bytesWritten = 0;

                //Read bytes from the file and write to the OutputStream
                while (bytes_read > 0) {
                    bytesWritten += bytes_read;
                    // Only the bytes_read bytes filled by this read are written, so the body
                    // matches the file.
                    outputStream.write(buffer, 0, bytes_read);
                    bufferSize = Math.min(fileInputStream.available(), 1024 * 512);
                    bytes_read = fileInputStream.read(buffer, 0, bufferSize);

                    if (params != null && params.checkForTimeOut) {
                        if (CloudSyncManager.checkTimeout(TAG + "duringDataUpload")) {
                            if (outputStreamSys != null) {
                                outputStreamSys.close();
                            }
                            connection.disconnect();
                            fileInputStream.close();
                            return null;   //upload couldn't be completed
                        }
                    }
                }
                // CRLF ends the file part before the next boundary line.
                outputStream.writeBytes("\r\n");
                //close stream
                fileInputStream.close();
                AnalyticsLogger.debugLog(TAG + ":(uploading..bytes written)" + bytesWritten + " Bytes : " + (System.currentTimeMillis() - time2), CloudSync.class);
            }
            //Writing post parameters
            time2 = System.currentTimeMillis();
            // Fields are split on '&' and then on '='. Only pieces that yield a name and a
            // non-empty value become parts, so "a=" and "flag" are skipped.
            String[] parts = POST_PARAMS.split("&");
            AnalyticsLogger.debugLog(TAG + ":(uploading..post param split):" + (System.currentTimeMillis() - time2), CloudSync.class);
            time2 = System.currentTimeMillis();


            for (int index = 0; index < parts.length; index++) {
                if (parts[index].contains("=")) {
                    String[] nameAndValue = parts[index].split("=");
                    if (nameAndValue.length >= 2) {
                        outputStream.writeBytes("--" + boundary + "\r\n");
                        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + nameAndValue[0] + "\"\r\n");
                        outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + "\r\n");
                        outputStream.writeBytes("\r\n");
                        outputStream.writeBytes(nameAndValue[1]);
                        outputStream.writeBytes("\r\n");
                    }
                }

                if (params != null && params.checkForTimeOut) {
                    if (CloudSyncManager.checkTimeout(TAG + "duringDataUploadPostParamWrite")) {
                        if (outputStreamSys != null) {
                            outputStreamSys.close();
                        }
                        connection.disconnect();
                        outputStream.close();
                        return null;   //upload couldn't be completed
                    }
                }
            }
            //Add closing boundary
            outputStream.writeBytes("--" + boundary + "--" + "\r\n");

            outputStream.flush();
            //close stream
            outputStream.close();
            AnalyticsLogger.debugLog(TAG + "<<Cloud Sync Upload :(uploading..Post written)" + (System.currentTimeMillis() - time2), CloudSync.class);


            time2 = System.currentTimeMillis();
            BufferedReader reader;
            // Reading the response code below waits for the server's status line.
            connection.connect();
            // Codes below 400 are read from the normal stream; 4xx and 5xx bodies come from the
            // error stream, so the server's message is still returned.
            if (connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            } else {
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
            }
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line terminators, so a multi-line body comes back joined into one
            // line.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            String response = sb.toString();
            AnalyticsLogger.debugLog(TAG + "Server response:" + response, CloudSync.class);
            AnalyticsLogger.debugLog(TAG + "Cloud Sync Upload :(Response Received..)" + (System.currentTimeMillis() - time2), CloudSync.class);

            // Any exception from Utility2.ServerResponse is printed and ignored; the response is
            // returned either way.
            try {
                new Utility2.ServerResponse(url, response, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Must run before uploadExecutor or lastUploadTime is used; performUploadTask calls it lazily
     * when the executor is null. Each call creates a new executor and stores it in the field.
     */
    public static void initUploadState() {
        uploadExecutor = Executors.newSingleThreadExecutor();
        nextAllowedTime = -1;  // default to now

        String lastUploadTimeStr = Utility2.getPrefString("com.taltavik.non_cloud_prefs", "cloudSync_lastUploadTime", "-1");
        // The time is stored as a decimal string; the default "-1" means no upload has been
        // recorded.
        lastUploadTime = Long.parseLong(lastUploadTimeStr);
    }

    /**
     * Stamps the current time and stores it under the key initUploadState reads, so throttling
     * carries over between launches.
     */
    public static void markUploadTime() {
        lastUploadTime = System.currentTimeMillis();
        Utility2.putPrefString("com.taltavik.non_cloud_prefs", "cloudSync_lastUploadTime", "" + lastUploadTime);
    }


    /**
     * Returns at once. The upload runs later on uploadExecutor and is skipped on desktop;
     * exceptions from queuing or from the task are caught.
     */
    public static void performUploadTask() {
        try {

            AnalyticsLogger.debugLog("performUploadTask on pause", CloudSync.class);

            if (uploadExecutor == null) initUploadState();

            uploadExecutor.execute(new java.lang.Runnable() {
                @Override
                public void run() {
                    try {
                        if (!PlatformService2.isDesktop()) runOnPauseUpload();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public static void runOnPauseUpload() {
        performUploadOnPause();
    }

    /**
     * Builds the request fields for one upload and posts them with the zipped data. A positive
     * tableId sends the table id and type. Otherwise signIn sends the first non-null of
     * amazonInfo, googleInfo and facebookInfo, plus isNewLogin. Otherwise the stored login string
     * is sent, Facebook first, then Google, then Amazon, with signOut when that flag is set.
     * Returns the server response or null.
     */
    public static String performUploadTaskActual(SyncParams params, String TAG) {
        long tempTime = System.currentTimeMillis();
        AnalyticsLogger.debugLog(TAG + "(performUploadTaskActual) start", CloudSync.class);
        KeyValueMap eventParams = Utility2.buildTrackingParams(true);

        // The spot comes from SyncParams.getSyncSpot; params with none of its four flags add no
        // cloudSyncSpot field.
        String syncSpot = params.getSyncSpot();
        if (syncSpot != null) {
            eventParams.put("cloudSyncSpot", syncSpot);
        }


        eventParams.put("cloudSyncV2", "true");

        if (params.tableId > 0) {
            eventParams.put("cloudSyncTableID", params.tableId);
            eventParams.put("cloudSyncTableType", params.tableType);
        } else if (params.signIn) {
            if (params.amazonInfo != null) {
                eventParams.put("amazonInfo", params.amazonInfo.toString());
                AnalyticsLogger.debugLog(TAG + "postParam added amazonInfo=" + params.amazonInfo.toString(), CloudSyncManager.class);
            } else if (params.googleInfo != null) {
                eventParams.put("googleInfo", params.googleInfo.toString());
                AnalyticsLogger.debugLog(TAG + "postParam added googleInfo=" + params.googleInfo.toString(), CloudSyncManager.class);
            } else if (params.facebookInfo != null) {
                eventParams.put("facebookInfo", params.facebookInfo.toString());
                AnalyticsLogger.debugLog(TAG + "postParam added facebookInfo=" + params.facebookInfo.toString(), CloudSyncManager.class);
            }

            eventParams.put("isNewLogin", Boolean.TRUE);
            AnalyticsLogger.debugLog(TAG + "isNewLogin=true", CloudSyncManager.class);

        } else {
            // "---" is the default for a provider with nothing stored; the comparisons ignore
            // case.
            String facebookData = Utility2.getPrefString("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
            String googleData = Utility2.getPrefString("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
            String amazonData = Utility2.getPrefString("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");


            if (!facebookData.equalsIgnoreCase("---")) {
                eventParams.put("facebookInfo", facebookData);
                AnalyticsLogger.debugLog(TAG + "postParam added facebookInfo=" + facebookData, CloudSyncManager.class);

            } else if (!googleData.equalsIgnoreCase("---")) {
                eventParams.put("googleInfo", googleData);
                AnalyticsLogger.debugLog(TAG + "postParam added googleInfo=" + googleData, CloudSyncManager.class);

            } else if (!amazonData.equalsIgnoreCase("---")) {
                eventParams.put("amazonInfo", amazonData);
                AnalyticsLogger.debugLog(TAG + "postParam added amazonInfo=" + amazonData, CloudSyncManager.class);
            }

            if (params.signOut) {
                eventParams.put("signOut", "true");
                AnalyticsLogger.debugLog(TAG + "postParam added signOut=true", CloudSyncManager.class);
            }
        }

        boolean zipFile = true;

        // A selectedData of "cloud" sends only the choice without a zip; any other value sends the
        // choice and the zip.
        if (params.selectedData != null) {
            eventParams.put("selectedData", params.selectedData);
            AnalyticsLogger.debugLog(TAG + "postParam added selectedData=" + params.selectedData, CloudSyncManager.class);

            if (params.selectedData.equals("cloud")) {
                zipFile = false;
            }

        }

        ArrayList<File> zipFiles = new ArrayList<>();
        Context context = (Context) GameContext.activity;
        if (zipFile) {
            CloudSyncAnalytics.reportDataUploading(params);

            File zip = AnalyticsLogger.createUploadZip(context, TAG);
            // These reads run only once the initial sync is done, and the values they extract are
            // used only in the debug log lines.
            if (zip != null && CloudSyncManager.initialSyncDone) {
                AnalyticsLogger.debugLog(TAG + " peekDebugs getXmlValueFromZip sendPrefsFileToCloud", AnalyticsLogger.class);
                AnalyticsLogger.debugLog("peekDebugs " + TAG, AnalyticsLogger.class);
                String currentMetaRestaurant = AnalyticsLogger.readXmlValueFromZip(zip.getPath(), "com.taltavik.CookingStarChef.xml", "currentMetaRestaurant");

                AnalyticsLogger.debugLog("getXmlValueFromZip extracted from xml file: currentMetaRestaurant " + currentMetaRestaurant, AnalyticsLogger.class);

                // A missing value falls back to "1", so the next key becomes
                // metaRestaurant1noOfWins.
                currentMetaRestaurant = currentMetaRestaurant == null ? "1" : currentMetaRestaurant;

                String noOfWins = AnalyticsLogger.readXmlValueFromZip(zip.getPath(), "com.taltavik.CookingStarChef.xml", "metaRestaurant" + currentMetaRestaurant + "noOfWins");

                noOfWins = noOfWins == null ? "1" : noOfWins;

                AnalyticsLogger.debugLog(TAG + "peekDebugs getXmlValueFromZip extracted from xml file: noOfWins " + noOfWins, AnalyticsLogger.class);
                String launchCount = AnalyticsLogger.readXmlValueFromZip(zip.getPath(), "com.taltavik.extension.xml", "launchCount");

                AnalyticsLogger.debugLog(TAG + "peekDebugs getXmlValueFromZip extracted from xml file: launchCount " + launchCount, AnalyticsLogger.class);

            }


            // With no zip, the worker is cancelled and nothing is posted.
            if (zip == null) {
                cancelWorker(TAG);
                return null;
            }
            zipFiles.add(zip);
        }


        // Checked before the time is marked, so a request that times out here leaves
        // lastUploadTime unchanged.
        if (params.checkForTimeOut) {
            if (CloudSyncManager.checkTimeout(TAG + "beforeZipUpload")) return null;
        }


        long time = System.currentTimeMillis();
        // The time is marked before posting, so the throttle in performUploadOnPause counts
        // attempts, including failed ones.
        markUploadTime();
        AnalyticsLogger.debugLog(TAG + "(markUploadTime()) " + (System.currentTimeMillis() - time), CloudSync.class);


        time = System.currentTimeMillis();
        String json_payload = Utility2.encodeParams(eventParams);
        AnalyticsLogger.debugLog(TAG + "POST_PARAMS " + json_payload, AnalyticsLogger.class);
        String response;

        try {
            response = postMultipart(AnalyticsLogger.CLOUD_SYNC_URL, json_payload, zipFiles, TAG, params);
            // A non-null response cancels the backup worker scheduled by performUploadOnPause; a
            // null response leaves it queued.
            if (response != null) {
                try {
                    cancelWorker(TAG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            AnalyticsLogger.debugLog("<<perform uploadTaskActual (Done):" + (System.currentTimeMillis() - tempTime), CloudSync.class);

            return response;
        } catch (Error e) {

            AnalyticsLogger.debugLog("<<ERROR perform uploadTaskActual:" + (System.currentTimeMillis() - tempTime), CloudSync.class);

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a request from the tracking fields and the stored login string (Facebook, then
     * Google, then Amazon), marks it sentByWorkerThread, and enqueues it to run after the given
     * number of seconds.
     */
    public static void scheduleWorker(String message, int perform_after_delay_sec) {
        AnalyticsLogger.debugLog("scheduleWorkManagerJOB: " + message, CloudSync.class);
        KeyValueMap eventParams = Utility2.buildTrackingParams(false);

        eventParams.put("cloudSyncV2", "true");

        String facebookData = Utility2.getPrefString("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
        String googleData = Utility2.getPrefString("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
        String amazonData = Utility2.getPrefString("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");

        if (!facebookData.equalsIgnoreCase("---")) {
            eventParams.put("facebookInfo", facebookData);
            AnalyticsLogger.debugLog("postParam added facebookInfo=" + facebookData, CloudSyncManager.class);

        } else if (!googleData.equalsIgnoreCase("---")) {
            eventParams.put("googleInfo", googleData);
            AnalyticsLogger.debugLog("postParam added googleInfo=" + googleData, CloudSyncManager.class);

        } else if (!amazonData.equalsIgnoreCase("---")) {
            eventParams.put("amazonInfo", amazonData);
            AnalyticsLogger.debugLog("postParam added amazonInfo=" + amazonData, CloudSyncManager.class);
        }

        eventParams.put("sentByWorkerThread", Boolean.TRUE);
        String json_payload = Utility2.encodeParams(eventParams);

        enqueueWorker(perform_after_delay_sec, AnalyticsLogger.CLOUD_SYNC_URL, json_payload);
    }

    /**
     * Enqueues a one-time CloudSyncWorker that needs a network connection and starts no earlier
     * than the delay. The CLOUD_SYNC_WORKER tag is what cancelWorker matches; exceptions are
     * printed and ignored.
     */
    public static void enqueueWorker(int perform_after_delay_sec, String CLOUD_SYNC_URL, String json_payload) {
        try {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();


            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(CloudSyncWorker.class);

            // isDebugBuild is true on test devices and whenever sync is paused, as it is once
            // CloudSyncIdMenu has been created.
            Data inputData = new Data.Builder()
                    .putString("url", CLOUD_SYNC_URL)
                    .putBoolean("isDebugBuild", GameContext.isTestDevice || CloudSyncManager.syncPaused)
                    .putString("requestParams", json_payload)
                    .build();


            builder.setInputData(inputData);
            builder.addTag("CLOUD_SYNC_WORKER");

            WorkRequest uploadRequest = builder
                    .setConstraints(constraints)
                    .setInitialDelay(perform_after_delay_sec, TimeUnit.SECONDS)
                    .build();


            WorkManager.getInstance((Context) GameContext.activity).enqueue(uploadRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any pending worker first. If the last upload is within thresholdSeconds, it only
     * schedules a delayed worker; otherwise it schedules a backup worker, uploads at once and
     * reports the response to CloudSyncAnalytics.
     */
    public static void performUploadOnPause() {
        cancelWorker("onPauseUpload");

        long thresholdSeconds = CloudSync.thresholdSeconds;

        // Elapsed time is truncated to whole seconds, so an upload 1.5 s ago gives 1.
        long timePassedSinceLastRequest_s = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastUploadTime);

        AnalyticsLogger.debugLog("timePassedSinceLastRequest_s: " + timePassedSinceLastRequest_s, AnalyticsLogger.class);

        // A negative gap, meaning a last time in the future, is treated as exactly the threshold;
        // this makes secondsUntilDue 0 and the upload proceeds now.
        timePassedSinceLastRequest_s = timePassedSinceLastRequest_s >= 0 ? timePassedSinceLastRequest_s : CloudSync.thresholdSeconds;

        // With thresholdSeconds 2 and 1 s elapsed, 1 s is still due: nextAllowedTime becomes now +
        // 1000 ms and the worker delay is 1 + 1 = 2 s.
        long secondsUntilDue = thresholdSeconds - timePassedSinceLastRequest_s;
        if (secondsUntilDue > 0) {
            nextAllowedTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(secondsUntilDue);

            int perform_after_delay_sec = minIntervalSeconds + (int) secondsUntilDue;
            scheduleWorker("Scheduling Worker Since post restricted by threshold: " + perform_after_delay_sec + " sec", perform_after_delay_sec);
            return;
        }


        nextAllowedTime = -1;
        // The worker is enqueued before the direct upload, and performUploadTaskActual cancels it
        // only if the server answers, so a failed upload leaves the request to WorkManager.
        scheduleWorker("Scheduling Reliable Worker, Threshold exceeded", minIntervalSeconds);
        SyncParams params = new SyncParams();
        params.onPauseUpload = true;

        String TAG = params.buildLabel();

        String response = performUploadTaskActual(params, TAG);
        JsonValue jsonObject = CloudSyncManager.parseJson(response);

        CloudSyncAnalytics.reportUploadResponse(response, params);

        // reportUploadResponse is called even for a null response; reportDataUploaded is called
        // only when CloudSyncManager.isStatusOk accepts the parsed JSON.
        if (CloudSyncManager.isStatusOk(jsonObject)) {
            CloudSyncAnalytics.reportDataUploaded(params);
        }
    }
}
