/*
 * Posts a list of event strings supplied by the caller to a backend and reports progress, with no
 * database access. upload joins and encodes the list through buildPayload, adds fixed form
 * parameters, sends them with sendRequest and checks the JSON reply for a response value of ok.
 * Each stage records a timed step or an info key in the shared stackTrace object and passes that
 * object to the statusListener. upload sets lastStepTime before the first step. Every result has
 * rowCount -1, except an empty list, which gives 0.
 */
package analytics.upload;

import android.content.SharedPreferences;

import codec.Base64Codec;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LegacyEventUploader {
    /**
     * Progress object holding a stack_trace array of timed steps and flat info keys.
     */
    public JSONObject stackTrace;
    public String response;
    public StatusListener statusListener;
    /**
     * Epoch millis of the previous step, set by upload before anything is recorded.
     */
    public long lastStepTime;
    /**
     * Supplied by the caller, unlike the database uploader, which builds its own codec.
     */
    public Base64Codec compressor;
    public SharedPreferences prefs;

    public LegacyEventUploader(Base64Codec compressor, SharedPreferences prefs, StatusListener statusListener) {
        this.statusListener = statusListener;
        this.compressor = compressor;
        stackTrace = new JSONObject();
        this.prefs = prefs;

        try {
            stackTrace.put("stack_trace", new JSONArray());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public final String buildPayload(List entires) {
        return compressEvents(entires);
    }

    /**
     * Returns the body with line breaks removed, or null after a 301 or 302 reply or after any
     * exception. debugLog prints nothing here, but printStackTrace still writes errors to standard
     * error.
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

            // The connection is already open from getOutputStream, so this call has no further
            // effect.
            conn.connect();
            recordStep("Connection Successful", "connection_success");

            int status = conn.getResponseCode();
            boolean shouldRedirect = false;

            // Only 301 and 302 stop the request; other non-200 statuses fail while reading the
            // stream and end in the catch.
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
            while ((line = in.readLine()) != null) {
                jsonString.append(line);
            }

            in.close();

            debugLog("Reading Response Successful");
            debugLog("Server response: " + jsonString.toString());
            return jsonString.toString();
        } catch (Exception ignored) {
            debugLog("error in conn:" + ignored);
            ignored.printStackTrace();
        }
        return jsonResponse;
    }

    /**
     * Appends each entry followed by a newline, so ["a","b"] becomes "a\nb\n", before encoding.
     * The size is measured only for the log.
     */
    public final String compressEvents(List entries) {
        long t1 = System.currentTimeMillis();
        StringBuilder jsonResponse = new StringBuilder();
        for (int i = 0; i < entries.size(); i++) {
            jsonResponse.append(entries.get(i)).append("\n");
        }
        String data = compressor.encode(jsonResponse.toString());
        long size = data.getBytes().length;
        t1 = System.currentTimeMillis() - t1;
        debugLog("Took " + (t1) + " ms, to chunkify data..compression time: " + (t1) + " Size " + size);
        return data;
    }

    /**
     * Discards every message, so no debugLog call in this class produces output.
     */
    public void debugLog(String s) {
        return;
    }

    /**
     * Appends {timeSincePreviousStep, task} to stack_trace, with the gap taken from lastStepTime,
     * then moves lastStepTime to now. A JSON error is swallowed, but the listener is still
     * notified.
     */
    public void recordStep(String step, String label) {
        try {
            long time = (System.currentTimeMillis() - lastStepTime);
            lastStepTime = System.currentTimeMillis();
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
     * Unlike the database uploader, this method has no network check, sends no event range
     * parameters and deletes nothing.
     */
    public UploadResult upload(List<String> events, String backendUrl, String source, String requestParams) {
        boolean isUploadOperationSuccessful = true;
        // Set before the empty check, so even the no_events step is timed from the task start.
        lastStepTime = System.currentTimeMillis();
        addInfo("taskStartTime", lastStepTime + "");
        // An empty list returns success with rowCount 0 and makes no request.
        if (events.isEmpty()) {
            recordStep("No new Events to upload", "no_events_to_upload");
            return new UploadResult("events_db_empty", 0, isUploadOperationSuccessful);
        }
        String data = buildPayload(events);
        String params;
        try {
            recordStep("Started Post Req...Sending.." + events.size() + "..events " + source, "preparing_post_params");

            // Only the data value is URL-encoded; the source and stored task info are appended
            // unencoded.
            params = requestParams + "&data=" + URLEncoder.encode(data, "UTF-8");
            params += "&requestSource=uploadWorkerDB_" + source;
            params += "&simplifiedJSONResponse=true";
            params += "&lastExecutedTaskInfo=" + prefs.getString("last_executed_task_info", "{}");

            long t1 = System.currentTimeMillis();
            response = sendRequest(backendUrl, 10000, 10000, params, "POST");
            recordStep("Response Received", "response_received");
            JSONObject rj = null;
            // A reply that contains the text error anywhere fails without being parsed.
            if (response != null && !response.contains("error")) {
                try {
                    rj = new JSONObject(response);
                    boolean status = false;
                    if (rj.has("response")) {
                        status = rj.getString("response").equals("ok");
                        debugLog("Took " + (System.currentTimeMillis() - t1) + " ms, Get Response for " + events.size() + " rows");
                        addInfo("responseTime", (System.currentTimeMillis() - t1) + "");
                    } else {
                        // A JSON reply without a response key counts as a failure.
                        recordStep("Response invalid", "invalid_response");
                        isUploadOperationSuccessful = false;
                        return new UploadResult(response, -1, isUploadOperationSuccessful);
                    }
                    if (status) {
                        recordStep("Response Is Valid", "deleting_events");
                        t1 = (System.currentTimeMillis());
                        // No rows are deleted here; only the step timing is recorded.
                        recordStep("Took " + (System.currentTimeMillis() - t1) + " ms, to delete data of Size " + events.size() + " rows", "events_deleted");
                        // Success also returns -1, so this uploader gives the caller no remaining
                        // count.
                        return new UploadResult(response, -1, isUploadOperationSuccessful);
                    } else {
                        isUploadOperationSuccessful = false;
                        return new UploadResult(response, -1, isUploadOperationSuccessful);
                    }
                } catch (Exception ignored) {
                    debugLog("Response Not Valid");
                    // Parse failures end here, and the exception message becomes the response.
                    recordStep("Response invalid", "exception:" + ignored.getMessage());
                    isUploadOperationSuccessful = false;
                    return new UploadResult(ignored.getMessage(), -1, isUploadOperationSuccessful);
                }
            } else {
                // Covers a null reply from sendRequest as well as a reply containing error.
                isUploadOperationSuccessful = false;
                recordStep("Response invalid", "failed:response-" + response);
                return new UploadResult(response, -1, isUploadOperationSuccessful);
            }
        } catch (Exception ignored) {
            recordStep("failed", "exception:" + ignored.getMessage());
            debugLog("Exception " + ignored.getMessage());
            isUploadOperationSuccessful = false;
            return new UploadResult(ignored.getMessage(), -1, isUploadOperationSuccessful);
        }
    }

    /**
     * Stores a top-level string key, replacing any earlier value, then notifies the listener
     * without adding a step.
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
