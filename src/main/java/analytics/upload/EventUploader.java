/*
 * Uploads one batch of stored analytics events to a backend with an HTTP POST, and deletes the
 * batch once the server answers ok. upload drives the run: it reads up to maxRows rows through
 * readEvents, which also widens minEventId and maxEventId. It then joins and encodes the rows in
 * compressEvents, builds the form body, calls sendRequest and reads the JSON reply. Each stage
 * calls recordStep or addInfo, which write into the shared stackTrace object and hand that same
 * object to the statusListener. upload sets stepTime before any step is recorded, so the first gap
 * is measured from the start of the task.
 */
package analytics.upload;

import app.util.Utility2;

import analytics.AnalyticsDao;
import analytics.EventRecord;

import codec.Base64Codec;

import android.content.SharedPreferences;

import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventUploader {
    public RIAnalyticEventDB eventDb;
    public String response;
    public SharedPreferences prefs;

    /**
     * These are sentinels, so the first row kept replaces both bounds. readEvents never resets
     * them, so on a reused instance they span every batch read so far.
     */
    public long minEventId = Integer.MAX_VALUE;
    public long maxEventId = Integer.MIN_VALUE;
    public StatusListener statusListener;
    /**
     * Progress object: a stack_trace array of timed steps plus flat keys set by addInfo. The
     * listener gets this same object each time, not a new one.
     */
    public JSONObject stackTrace;
    /**
     * Epoch millis of the previous recorded step. upload sets it at the start.
     */
    public long stepTime;
    public UUID sessionId = UUID.randomUUID();
    public Base64Codec compressor;

    /**
     * Static, so switching it changes console output for every instance.
     */
    public static boolean debugEnabled = false;

    public EventUploader(RIAnalyticEventDB eventDatabase, SharedPreferences prefs, StatusListener statusListener) {
        eventDb = eventDatabase;
        this.prefs = prefs;
        this.statusListener = statusListener;
        this.compressor = new Base64Codec();
        stackTrace = new JSONObject();
        try {
            stackTrace.put("stack_trace", new JSONArray());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Delegates to compressEvents; upload uses the result as the data parameter.
     */
    public final String buildPayload(List entires) {
        return compressEvents(entires);
    }

    /**
     * Returns the response body, or null after a 301 or 302 reply or after any exception, timeouts
     * included. Other non-200 statuses are not rejected here, but reading the input stream for an
     * error status throws in HttpURLConnection, so those also end as null.
     */
    public final String sendRequest(String url, int connectTimeout, int readTimeout, String params, String requestMethod) {
        String jsonResponse = null;
        recordStep("connection server: " + url, "connecting_to_server");

        try {

            URL obj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) obj.openConnection(Proxy.NO_PROXY);

            conn.setRequestMethod(requestMethod);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            debugLog("Params Ready");


            byte[] postData = params.getBytes(StandardCharsets.UTF_8);

            // Send the params.
            OutputStream out = conn.getOutputStream();
            out.write(postData);
            out.flush();
            out.close();

            // Writing the body through getOutputStream has already opened the connection, so this
            // call has no further effect.
            conn.connect();
            recordStep("Connection Successful", "connection_success");

            int status = conn.getResponseCode();
            boolean shouldRedirect = false;

            // Only 301 and 302 stop the request here, and the redirect is not followed.
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM)
                    shouldRedirect = true;
            }

            if (shouldRedirect) {
                return null;
            }
            recordStep("Reading Response", "reading_response");

            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuffer jsonString = new StringBuffer();
            String line;
            // readLine strips line terminators, so a multi-line body comes back joined on one
            // line.
            while ((line = in.readLine()) != null) {
                jsonString.append(line);
            }

            in.close();
            debugLog("Reading Response Successful");
            debugLog("Server response: " + jsonString.toString());
            return jsonString.toString();
        } catch (Exception ignored) {
            debugLog("error in conn:" + ignored);
        }
        return jsonResponse;
    }

    /**
     * Appends each entry followed by a newline, so ["a","b"] becomes "a\nb\n", then passes the
     * whole text to the codec. A null entry would be appended as the text null.
     */
    public final String compressEvents(List entries) {
        long t1 = System.currentTimeMillis();
        StringBuilder jsonResponse = new StringBuilder();
        for (int i = 0; i < entries.size(); i++) {
            jsonResponse.append(entries.get(i)).append("\n");
        }
        String data = compressor.encode(jsonResponse.toString());
        // Byte count in the platform default charset, used only for the log line.
        long size = data.getBytes().length;
        // t1 now holds the elapsed time, which the log prints twice.
        t1 = System.currentTimeMillis() - t1;
        debugLog("Took " + (t1) + " ms, to chunkify data..compression time: " + (t1) + " Size " + size);
        return data;
    }

    public JSONObject getStackTrace() {
        return stackTrace;
    }

    /**
     * Fetches up to maxRows records and drops null records and records without json. It returns
     * the remaining json strings in DAO order and widens the uid bounds to cover them. Example: on
     * a fresh instance, uids 12, 9 and 15 give the range 9-15.
     */
    public final List<String> readEvents(int maxRows, AnalyticsDao dataAccessObject) {
        long t1 = System.currentTimeMillis();
        List rawData = dataAccessObject.getEvents(maxRows);
        List<String> jsonStrings = new ArrayList<>();
        for (int i = 0; i < rawData.size(); i++) {
            if (rawData.get(i) == null || ((EventRecord) rawData.get(i)).json == null) {
                continue;
            }

            if (((EventRecord) rawData.get(i)).uid < minEventId) {
                minEventId = ((EventRecord) rawData.get(i)).uid;
            }

            if (((EventRecord) rawData.get(i)).uid > maxEventId) {
                maxEventId = ((EventRecord) rawData.get(i)).uid;
            }

            jsonStrings.add(((EventRecord) rawData.get(i)).json);
        }
        debugLog("Took " + (System.currentTimeMillis() - t1) + " ms, to access data of Size " + jsonStrings.size() + " rows Range " + minEventId + "-" + maxEventId);
        return jsonStrings;
    }

    public void debugLog(String s) {
        if (debugEnabled) System.out.println("DBRoomWorker>> " + s);

    }

    /**
     * Appends {timeSincePreviousStep, task} to stack_trace, where the gap is now minus stepTime,
     * then moves stepTime to now. A JSON error is swallowed, but the listener is still notified.
     */
    public void recordStep(String step, String label) {
        if (debugEnabled) System.out.println("DBRoomWorker>> " + step);

        try {
            long time = (System.currentTimeMillis() - stepTime);
            stepTime = System.currentTimeMillis();
            JSONObject obj = new JSONObject();
            obj.put("timeSincePreviousStep", time);
            obj.put("task", label);
            stackTrace.getJSONArray("stack_trace").put(obj);
        } catch (Exception ignored) {

        }
        if (statusListener != null) {
            statusListener.onStatusChanged(stackTrace);
        }
    }

    /**
     * rowCount in the result is -1 when offline, 0 when no usable rows were read, remainingRows on
     * a failure, and a recount after deletion on success.
     */
    public UploadResult upload(int maxRows, String backendUrl, String source, String requestParams) {
        String lastEventRange = "0-0";
        boolean isUploadOperationSuccessful = true;

        // Only automatic runs check connectivity, and the no_internet result carries success
        // false.
        if (source.equals("auto") && !Utility2.isNetworkConnected()) return new UploadResult("no_internet", -1, false);
        stepTime = System.currentTimeMillis();
        addInfo("taskStartTime", stepTime + "");

        AnalyticsDao dataAccessObject = eventDb.getDataAccessObject();
        try {
            // The key is only read here. A missing value or a read error leaves 0-0.
            lastEventRange = prefs.getString("lastSuccessfulEventRange", "0-0");
        } catch (Exception ignored) {
        }
        final int totalRowCount = dataAccessObject.countEvents();

// Calculate the number of rows to read from the input
        int rowsToRead = Math.min(totalRowCount, maxRows);

// Read events from the input
        List<String> events = readEvents(rowsToRead, dataAccessObject);

// Rows beyond this batch; negative when fewer than maxRows are stored
        int remainingRows = totalRowCount - maxRows;

        // Also reached when every fetched row was null or had no json, even if countEvents was
        // positive; success stays true with rowCount 0.
        if (events.isEmpty()) {
            recordStep("No new Events to upload", "no_events_to_upload");
            return new UploadResult("events_db_empty", 0, isUploadOperationSuccessful);
        }
        // Recorded before sending, so the listener sees the batch range even if the request fails.
        addInfo("eventRange", minEventId + "-" + maxEventId);

        String data = buildPayload(events);
        String params;
        try {
            recordStep("Started Post Req...Sending.." + events.size() + "..events " + minEventId + "-" + maxEventId + " lastSuccessfulRange  " + lastEventRange + " : " + source, "preparing_post_params");

            // Only the data value is URL-encoded. The source, ranges and stored task info are
            // appended unencoded.
            params = requestParams + "&data=" + URLEncoder.encode(data, "UTF-8");
            params += "&requestSource=uploadWorkerDB_" + source;
            params += "&eventRange=" + minEventId + "-" + maxEventId;
            params += "&lastSuccessfulEventRange=" + lastEventRange;
            params += "&simplifiedJSONResponse=true";
            params += "&lastExecutedTaskInfo=" + prefs.getString("last_executed_task_info", "{}");

            long t1 = System.currentTimeMillis();
            // Both timeouts are 10 seconds. A null result means the request threw or was
            // redirected.
            response = sendRequest(backendUrl, 10000, 10000, params, "POST");
            recordStep("Response Received", "response_received");
            JSONObject rj = null;
            // A reply that contains the text error anywhere counts as a failure without being
            // parsed.
            if (response != null && !response.contains("error")) {
                try {
                    rj = new JSONObject(response);
                    boolean status = false;
                    if (rj.has("response")) {
                        // Only the exact value ok counts as success.
                        status = rj.getString("response").equals("ok");
                        debugLog("Took " + (System.currentTimeMillis() - t1) + " ms, Get Response for " + events.size() + " rows");
                        addInfo("responseTime", (System.currentTimeMillis() - t1) + "");
                    } else {
                        recordStep("Response invalid", "invalid_response");
                        isUploadOperationSuccessful = false;
                        return new UploadResult(response, remainingRows, isUploadOperationSuccessful);
                    }
                    if (status) {
                        recordStep("Response Is Valid", "deleting_events");
                        t1 = (System.currentTimeMillis());
                        debugLog("Deleting N rows " + events.size() + " Range : " + minEventId + "-" + maxEventId);
                        // Runs only after an ok reply, using the lowest and highest uid of this
                        // batch.
                        dataAccessObject.deleteRange(minEventId, maxEventId);
                        recordStep("Took " + (System.currentTimeMillis() - t1) + " ms, to delete data of Size " + events.size() + " rows", "events_deleted");

                        // Counts again after the delete, and adds remainingRows only when it is
                        // positive.
                        int rowCountUploaded = dataAccessObject.countEvents();
                        if(remainingRows > 0){
                            rowCountUploaded = rowCountUploaded + remainingRows;
                        }
                        return new UploadResult(response, rowCountUploaded, isUploadOperationSuccessful);
                    } else {
                        isUploadOperationSuccessful = false;
                        return new UploadResult(response, remainingRows, isUploadOperationSuccessful);
                    }
                } catch (Exception ignored) {
                    debugLog("Response Not Valid");
                    recordStep("Response invalid", "exception:" + ignored.getMessage());
                    isUploadOperationSuccessful = false;
                    return new UploadResult(ignored.getMessage(), remainingRows, isUploadOperationSuccessful);
                }
            } else {
                // Covers a null reply from sendRequest as well as a reply containing error.
                isUploadOperationSuccessful = false;
                recordStep("Response invalid", "failed:response-" + response);
                return new UploadResult(response, remainingRows, isUploadOperationSuccessful);
            }
        } catch (Exception ignored) {
            recordStep("failed", "exception:" + ignored.getMessage());
            debugLog("Exception " + ignored.getMessage());
            isUploadOperationSuccessful = false;
            return new UploadResult(ignored.getMessage(), remainingRows, isUploadOperationSuccessful);
        }
    }

    /**
     * Puts a top-level string key on the shared progress object, replacing any earlier value, then
     * notifies the listener. It adds no step and leaves stepTime alone.
     */
    public void addInfo(String key, String value) {
        try {
            stackTrace.put(key, value);
        } catch (JSONException ignored) {
        }
        if (statusListener != null) {
            statusListener.onStatusChanged(stackTrace);
        }
    }
}
