/*
 * Holds session-level recording metadata instead of per-frame samples: viewport size, app version,
 * recording FPS and duration, a UTC session timestamp and rule numbers from the server feedback
 * JSON. Several maps keyed by frame count or name are created empty for other code to fill. All
 * per-frame arrays are null.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import app.remoteconfig.RecorderConfig;

import com.taltavik.riextensions.GameContext;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class DeviceMetaDataContainer extends RecorderDataContainer
{
    public static final boolean NO_STUB = true;
    private static final long serialVersionUID = 6829685098267757690L;
    public int viewPortHeight;
    public int viewPortWidth;
    public String appVersion;
    public HashMap<Integer, String> frameCountVsLevelMapping;
    public HashMap<Integer, String> frameCountVsFocusMapping;
    public HashMap<Integer, String> frameCountVsActivityMapping;
    public HashMap<Integer, String> frameCountVsExceptionMapping;
    public HashMap<Integer, String> frameCountVsViewMapping;
    public HashMap<Integer, Long> adDurationMapping;
    public HashMap<Integer, Long> focusDurationMapping;
    public HashMap<String, String> checksumMapping;
    public HashMap<String, String> bundleMapping;
    public HashMap<Integer, String> frameCountVsBackKeyMapping;
    public int FPS;
    public int RECORDING_DURATION_IN_SECONDS;
    public String sessionTimeStamp;
    public String sd_rule_remote_config;
    public String sd_rule_iap_pack;
    public String sd_rule_remoteAssets;

    public String lastRecordedPath = null;
    public String lastRecordedView = null;
    /**
     * The implicit no-argument base constructor allocates no arrays. The explicit nulls below keep
     * every per-frame array empty, so only the fields of this class are serialized.
     */
    public DeviceMetaDataContainer(int viewPortHeight, int viewPortWidth, String appVersion)
    {
        this.viewPortWidth = viewPortWidth;
        this.viewPortHeight = viewPortHeight;
        this.appVersion = appVersion;
        frameCountVsLevelMapping = new HashMap<Integer, String>();
        frameCountVsFocusMapping = new HashMap<Integer, String >();
        frameCountVsActivityMapping = new HashMap<Integer, String>();
        frameCountVsExceptionMapping = new HashMap<Integer, String >();
        frameCountVsViewMapping = new HashMap<Integer, String>();
        adDurationMapping = new HashMap<Integer, Long>();
        focusDurationMapping = new HashMap<Integer, Long>();
        checksumMapping = new HashMap<String, String>();
        bundleMapping = new HashMap<String, String>();
        frameCountVsBackKeyMapping = new HashMap<Integer, String>();

        // Because resourceIndex is null, initialize skips its zero fill for this container, and
        // record must not be called on it.
        resourceIndex = null;
        drawOrder = null;
        scaleY = null;
        scaleX = null;
        rotation = null;

        posY = null;
        posX = null;

        // FPS and duration are copied at construction, so later changes to RecorderConfig do not
        // affect an existing container.
        FPS = RecorderConfig.recordingFps;
        RECORDING_DURATION_IN_SECONDS = RecorderConfig.recordingBufferDuration;

        lastRecordedPath = null;
        lastRecordedView = null;

        try
        {
            // The pattern gives year, month and day joined by underscores, then 24-hour time. It
            // uses the English locale and the UTC zone, so the value does not depend on the device
            // settings. If formatting fails, sessionTimeStamp stays null.
            DateFormat gmtFormat = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss", Locale.ENGLISH);
            gmtFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            String formatted = gmtFormat.format(new Date(System.currentTimeMillis()));
            sessionTimeStamp = formatted;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // If serverFeedback is null or a key is missing, the exception is swallowed. Fields read
        // before the failure keep their values, and later ones stay null.
        try
        {
            JSONObject json = GameContext.serverFeedback;
            sd_rule_remote_config = json.getJSONObject("remote_config").getString("sd_rule_number");
            sd_rule_iap_pack = json.getJSONObject("iap_pack").getString("sd_rule_number");
            sd_rule_remoteAssets = json.getJSONObject("remote_asset").getString("sd_rule_number");
        }
        catch (Exception ex){}
    }
}
