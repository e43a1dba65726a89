/*
 * Holds the recorder's limits, timing and view settings as static fields with built-in defaults.
 * applyRemoteConfig overwrites them from a JSON object in three sections, each in its own try, so
 * a missing or broken section leaves its fields unchanged while the others still apply. After the
 * sections are read, the frame-based values are recomputed from the durations in seconds and the
 * frame rate.
 */
package app.remoteconfig;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RecorderConfig {

    /**
     * Set to false on every call in which recording_config parses but lacks the key, not kept at
     * its previous value.
     */
    public static boolean syncFlushOnFocusLoss = false;

    public static boolean applyRemoteConfig(JSONObject json) {

        try {
            // Anything other than the string true, in any letter case, returns false before a
            // field changes. A missing enabled key throws and also gives false through the outer
            // catch.
            if(!Boolean.parseBoolean(json.getString("enabled"))){
                return false;
            }

            try {
                JSONObject container_config = json.getJSONObject("container_config");

                maxSkeleton = optInt(container_config,"max_skeleton",maxSkeleton);
                maxFonts = optInt(container_config,"max_fonts",maxFonts);
                maxBitmaps = optInt(container_config,"max_bitmaps",maxBitmaps);
                maxDecopolyMoving = optInt(container_config,"max_decopoly_moving",maxDecopolyMoving);
                maxHistorySessions = optInt(container_config,"max_history_sessions",maxHistorySessions);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONObject fileSize_config = json.getJSONObject("filesize_config");

                maxUploadBytes = optLong(fileSize_config,"max_upload_bytes",maxUploadBytes);
                maxRecorderBytesPerFile = optLong(fileSize_config,"max_recorder_bytes_per_file",maxRecorderBytesPerFile);
                maxRecordingBytesPerSession = optLong(fileSize_config,"max_recording_bytes_per_session",maxRecordingBytesPerSession);
                maxMemoryBufferBytes = optLong(fileSize_config,"max_memory_buffer_bytes",maxMemoryBufferBytes);


            }catch (Exception e){
                e.printStackTrace();
            }

            // The default flush time is 20% of the buffer duration known before this call, so 30
            // seconds gives 6. A new recording_buffer_duration read below does not change this
            // default.
            int autoFlushDuration = (int)(0.2f*recordingBufferDuration);

            try {
                JSONObject recording_config = json.getJSONObject("recording_config");
                RecorderConfig.recordingUrl = optString(recording_config,"url", RecorderConfig.recordingUrl);
                RecorderConfig.uploadTimeThresholdInSeconds = optInt(recording_config,"upload_time_threshold_in_seconds",RecorderConfig.uploadTimeThresholdInSeconds);
                RecorderConfig.workerDelayMsForPostReq = optInt(recording_config,"worker_delay_ms_for_post_req",RecorderConfig.workerDelayMsForPostReq);
                recordingFps = optInt(recording_config,"recording_fps",recordingFps);
                recordingBufferDuration = optInt(recording_config,"recording_buffer_duration",recordingBufferDuration);

                autoFlushDuration = optInt(recording_config,"auto_flush_duration",autoFlushDuration);
                syncFlushOnFocusLoss = optBoolean(recording_config,"sync_flush_on_focus_loss",false);
                viewIdGameplay = optInt(recording_config,"view_id_gameplay_",viewIdGameplay);
                viewIdPlayback = optInt(recording_config,"view_id_playback",viewIdPlayback);

                paintOrderNormal = optInt(recording_config,"paint_order_normal",paintOrderNormal);

            }catch (Exception e){
                e.printStackTrace();
            }

            // Converts seconds to frames: 6 seconds at 30 fps gives 180 frames.
            autoFlushFrameCount = autoFlushDuration * recordingFps;

            // With the defaults, 30 seconds at 30 fps gives 900 frames.
            frameBufferSize = recordingBufferDuration*recordingFps;

            // Truncating division: 30 fps gives 2 and 45 fps gives 1.
            updateFrameStep = (int) (60f/recordingFps);

            return  true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }


    }

    /* ----------  helpers ---------- */

    public static boolean optBoolean(JSONObject o, String key, boolean def) {
        // Each helper returns def when the key is absent, or prints the trace and returns def when
        // reading throws a JSONException, so one bad key never aborts its section.
        try { return o.has(key) ? o.getBoolean(key) : def; }
        catch (JSONException e) { e.printStackTrace(); return def; }
    }
    public static int optInt(JSONObject o, String key, int def) {
        try { return o.has(key) ? o.getInt(key) : def; }
        catch (JSONException e) { e.printStackTrace(); return def; }
    }
    public static long optLong(JSONObject o, String key, long def) {
        try { return o.has(key) ? o.getInt(key) : def; }
        catch (JSONException e) { e.printStackTrace(); return def; }
    }
    public static String optString(JSONObject o, String key, String def) {
        try { return o.has(key) ? o.getString(key) : def; }
        catch (JSONException e) { e.printStackTrace(); return def; }
    }


    public static int maxSkeleton = 50;
    public static int maxFonts = 50;
    public static int maxBitmaps = 30;
    public static int maxDecopolyMoving = 20;

    public static long maxUploadBytes = 5_000_000L;
    public static long maxRecorderBytesPerFile = 500_000L;
    public static long maxRecordingBytesPerSession = 5_000_000L;
    public static long maxMemoryBufferBytes = 3_000_000L;

    public static int maxHistorySessions = 5;

    /**
     * Not read by applyRemoteConfig, so it keeps this default.
     */
    public static int maxQueuedEvents = 1000;

    public static int recordingFps = 30;
    public static int recordingBufferDuration = 30;
    /**
     * Static initializers run in textual order, so recordingFps and recordingBufferDuration must
     * stay declared above these derived values. With the defaults they come to 900, 180 and 2.
     */
    public static int frameBufferSize = recordingFps * recordingBufferDuration;
    public static int autoFlushFrameCount = (int)(frameBufferSize * 0.2f);
    public static int updateFrameStep = (int) (60f / recordingFps);

    public static int uploadTimeThresholdInSeconds = 20;
    public static int workerDelayMsForPostReq =  5000;

    public static String recordingUrl = "https://recorder-upload.example/recorder.php";


    public static int viewIdGameplay = 500;
    public static int viewIdPlayback = 600;
    public static int paintOrderNormal= 1;


}
