/*
 * Keeps a local queue of analytics events and feeds it to an uploader. logEvent turns a call into
 * an AnalyticsEvent JSON line, and cacheEvent appends that line both to the persisted report
 * analyticsReport_cached (on cacheExecutor) and to the in-memory cacheBuffer (on bufferExecutor).
 * collectPendingReports reads the buffer for upload and skips events already in transit or already
 * uploaded. markUploaded then records their ids, removes them from the buffer and appends them to
 * analyticsReport_uploaded. init must run first: it creates the executors and, through
 * restoreCachedReports, reloads the cache, drops lines listed as uploaded and sets initialized.
 */
package analytics2;

import app.analytics.workmanager.WorkManagerHelper;
import app.analytics2.Analytics;
import app.config.AppInitConfig;
import app.core2.PlatformService2;
import app.common.ObjectList;
import app.common.KeyValueMap;
import app.common.PrefsStore;
import app.util.Utility2;
import analytics.Logger;
import codec.Base64Codec;
import codec.StringCodec;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.InitTracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class AnalyticsAgent {

    /**
     * Set once the current session's start time has been saved to preferences; resetSession and
     * shutdown clear it so the next logEvent saves it again.
     */
    public static boolean sessionStamped;
    /**
     * Start of the current session in epoch milliseconds, 0 until resetSession runs; every event's
     * sessionTimestamp and eventOffset derive from it.
     */
    public static long sessionStartTime = 0;
    /**
     * Time of the very first session, loaded from the firstSessionTimeStamp preference in init, or
     * saved there when no value is stored yet.
     */
    public static long firstSessionTime;

    public static boolean initialized;

    public static AnalyticsUploader reportUploader;
    /**
     * Three single-thread executors created in init. cacheExecutor serializes appends to the
     * persisted cache, bufferExecutor serializes every change to cacheBuffer, and uploadExecutor
     * runs asynchronous writes of the uploaded report.
     */
    public static ExecutorService cacheExecutor;
    public static ExecutorService bufferExecutor;
    public static ExecutorService uploadExecutor;
    /**
     * Holds JSON events one per line; it is read and changed on bufferExecutor, apart from the
     * synchronous restore during init.
     */
    public static StringBuilder cacheBuffer; //in-memory copy of the cached events
    /**
     * Running event number, persisted as EVENT_COUNTER after each increment so numbering continues
     * across launches.
     */
    public static int eventCounter;

    /**
     * Ids, as built by eventId, of events confirmed uploaded during this run;
     * collectPendingReports uses them to skip those events.
     */
    public static ObjectList uploadedEvents;
    /**
     * Set to Base64 in init; encodes upload chunks in chunkify and decodes completed work in
     * decodeCompletedEvents.
     */
    public static StringCodec codec;

    public static DateFormat sessionDateFormat;
    /**
     * Milliseconds counted toward the next automatic upload, and the clock reading at the previous
     * tick.
     */
    public static long elapsedTime;
    public static long lastTickTime;

    /**
     * Starts a new session with a fresh start time. Clearing the stamp flag makes the next logged
     * event persist that time, and the auto-upload timer restarts from zero.
     */
    public static void resetSession() {
        sessionStamped = false;
        sessionStartTime = System.currentTimeMillis();
        elapsedTime = 0;
        lastTickTime = sessionStartTime;
        Logger.startSession(sessionStartTime);
    }

    /**
     * Meant to be called repeatedly. Each call adds the time since the last tick and, once the
     * configured interval has passed, may start an upload. An interval of 0 or less turns this
     * off.
     */
    public static void tickAutoSave() {
        try {
            if (initialized && AppInitConfig.instance().getAutoUploadInterval() > 0) {
                long now = System.currentTimeMillis();
                // Math.abs keeps a backwards clock jump from lowering the total.
                elapsedTime += Math.abs((now - lastTickTime));
                lastTickTime = now;

                // The interval is in seconds: a setting of 30 gives a threshold of 30000 ms.
                if (elapsedTime >= AppInitConfig.instance().getAutoUploadInterval() * 1000) {
                    elapsedTime = 0;
                    // The else belongs to the inner if, so an upload happens only while paused.
                    // With workers allowed it is a forced flushReports; otherwise it is
                    // flushOnExit, which needs a network connection. When not paused, the elapsed
                    // time is still reset and nothing is sent.
                    if (GameContext.isPaused)
                        if (AppInitConfig.instance().isAllowWorkersInAutoUpload()) {
                            flushReports(true, "auto");
                        } else flushOnExit();
                }
            }
        } catch (Exception e) {

        }
    }

    //linear file write --> update
    public static long cacheEvent(final String eventName, final String json, final LogListener logListener, final ResultListener resultListener) {
        // Queues the event twice, once for an append to the persisted cache file and once for an
        // append to cacheBuffer. The returned value is only the time spent queuing, not writing.
        // logListener later runs on the cache thread and resultListener on the buffer thread.
        final String escaped = json.replace("\n", "\\\n");
        final long start  = System.currentTimeMillis();
        cacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Drops the write if the agent is no longer initialized when the task runs.
                if(!isInitialized())
                    return;
                long start  = System.currentTimeMillis();
                try {
                    // The trailing newline keeps each event on its own line of the cache report.
                    AnalyticsHelper.appendReport("analyticsReport_cached", escaped + "\n", true);
                    if (logListener != null)
                        logListener.onLog(eventName);
                } catch (Exception e) {
                    e.printStackTrace();

                }

                AnalyticsLogger.log("Cached Event in [" + (System.currentTimeMillis() - start) + " ms]" + json, "RIAnalyticsAgent_TIME");

            }
        });

        //update in memory cache merge code
        bufferExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(!isInitialized())
                        return ;
                    // cleanBuffer then strips empty and one-character lines that the append may
                    // leave behind.
                    setCacheBuffer(getCacheBuffer().append(escaped).append("\n"));
                    cleanBuffer(getCacheBuffer());
                    // Runs after the event is in the buffer, so a flush triggered from here
                    // already sees it.
                    if(resultListener != null)
                        resultListener.onResult(eventName);
                } catch (Throwable e) {
                    AnalyticsLogger.log("Error updating cache bucket..", "RIAnalyticsAgent");
                }
            }
        });

        return System.currentTimeMillis()-start;
    }

    /**
     * Builds and queues one event. The session timestamp is persisted once per session, before the
     * initialized check, so it is saved even when the event itself is dropped. A null params map
     * is replaced by one holding a marker entry.
     */
    public static void logEvent(String eventName,Map<String,String> params,String eventOffset) {

        try {
            //store session timeStamp on active session
            if (!sessionStamped) {
                PrefsStore.putString("lastSessionTimeStamp", sessionStartTime + "");
                sessionStamped=true;
            }
        }catch (Exception ignored){}

        if (!initialized) {
            AnalyticsLogger.log("Agent not initialized, unable to log event", "RIAnalyticsAgent");
            return;
        }

        if (eventName == null) {
            AnalyticsLogger.log("Event Name is null, unable to log event", "RIAnalyticsAgent");
            return;
        }

        if(params == null){
            params = new HashMap<>();
            params.put("params","passed null");
            AnalyticsLogger.log("parameters passed to log event were null", "RIAnalyticsAgent");
        }

        try {
            // Persisting the counter right away keeps a restart from reusing numbers.
            eventCounter++;
            final AnalyticsEvent aEvent = new AnalyticsEvent(eventCounter, eventName, params);
            AnalyticsHelper.setPreference("EVENT_COUNTER", eventCounter+"");
            // A given eventOffset replaces the one computed from the session start, and so also
            // changes the event's id.
            if(eventOffset!=null)
                aEvent.getJson().put("eventOffset",eventOffset);

            JSONObject json = aEvent.getJson();

            long timeTook = cacheEvent(eventName, json.toString(), new LogListener() {
                @Override
                public void onLog(String msg) {

                }
            }, new ResultListener() {
                @Override
                public void onResult(String eventName) {
                    // Critical events are sent right away with a forced flush instead of waiting
                    // for the next upload trigger.
                    boolean isCritical = Analytics.isCriticalEvent(eventName);
                    if (isCritical)
                        flushEvents(true, "criticalEvent");
                }
            });
            AnalyticsLogger.log("Log Event Scheduled[took "+timeTook+" ms]" + json, "RIAnalyticsAgent");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void restartSession() {
        resetSession();
    }

    /**
     * Called with the text that was just uploaded. Each line's id goes into uploadedEvents first,
     * so collectPendingReports skips it even before the queued buffer removal runs. Lines that
     * fail to parse are logged and skipped. The saveUploadedEvents flag chooses whether the
     * uploaded report is written on uploadExecutor or on the calling thread.
     */
    public static void markUploaded(final String uploaded,final boolean saveUploadedEvents){
        try{
            String cleansed = cleanEventLines(uploaded);
            String[] eventsArray = cleansed.split("\n");
            for (int i = 0; i < eventsArray.length; i++) {
                try {
                    JSONObject json = new JSONObject(eventsArray[i]);
                    uploadedEvents.add(eventId(json));
                }catch (Exception e){
                    AnalyticsLogger.log("Error Parsing uploaded JSON for event : "+eventsArray[i]);
                    e.printStackTrace();
                }
            }
            // Runs on bufferExecutor, so it stays serialized with queued buffer updates.
            removeUploadedEvents(uploaded,false);
            writeUploadedReport(uploaded,saveUploadedEvents);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void sendQueuedReports() {
        if (!initialized)
            return;

        // Hands control to the uploader's idle handler; does nothing before init.
        reportUploader.onIdle();
    }

    //read events data in local buffer
    public static String collectPendingReports(){
        // One-element arrays let the anonymous task hand back its result. Queuing the read on
        // bufferExecutor makes it wait for earlier appends and removals, so the copy reflects
        // them. The caller blocks until the copy is made, so calling this from a bufferExecutor
        // task would wait forever.
        final String[] result = {null};
        final boolean[] done = {false};
        bufferExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if(getCacheBuffer().length() > 0){
                    result[0] = getCacheBuffer().toString();
                }
                done[0] = true;
            }
        });

        // wait until the buffer executor has copied the buffer
        while (!done[0]){
            PlatformService2.sleepThread(5);
        }
        String data = result[0];
        if(data == null)
            return "";

        // Each buffer line is parsed only to get its id. Lines whose id is in the work list
        // returned by WorkManagerHelper or in uploadedEvents are skipped. Lines that fail to parse
        // leave event empty and are dropped, and the rest are returned newline-terminated.
        String[] events = data.split("\n");
        ObjectList workStore = WorkManagerHelper.drainAnalyticsEvents();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < events.length; i++) {
            String event = "";
            try {
                JSONObject json = new JSONObject(events[i]);
                String eventId = eventId(json);
                if (workStore != null && workStore.contains(eventId)) {
                    AnalyticsLogger.log("Data already in transit.." + eventId, "RIAnalyticsAgent");
                    continue;
                }
                else if(uploadedEvents.contains(eventId)){
                    AnalyticsLogger.log("Event Already uploaded.."+eventId, "RIAnalyticsAgent");
                    continue;
                }
                event = events[i];

            } catch (Exception e) {
                e.printStackTrace();
                AnalyticsLogger.log("Error parsing event: " + event, "ExecutorUploader");
            }
            // An empty event here means a parse error or a skipped line.
            if(event.length() > 1){
                builder.append(event);
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    public static void onPause() {

    }

    public static void onWindowFocusLost() {
        if (!initialized)
            return;

        // Losing window focus triggers a non-forced upload.
        flushReports(false, "onWindowFocusLost");
    }

    /**
     * Starts the uploader's automatic background upload, but only when a network connection is
     * reported.
     */
    public static void flushOnExit(){
        try{
            if(Utility2.isNetworkConnected())
                reportUploader.uploadAutoInBackground();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void flushEvents(boolean forceUpload, String eventName) {
        flushReports(forceUpload, eventName);
    }

    /**
     * Every flush, including flushEvents, ends here; failures are printed and swallowed, so
     * callers never see them.
     */
    public static void flushReports(boolean force, String eventName) {
        try {
            reportUploader.uploadInBackground(force, eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the cleaned text to the uploaded report, which restoreCachedReports reads at the
     * next start to drop those lines from the cache. With async false it runs on the caller's
     * thread.
     */
    public static void writeUploadedReport(final String uploaded,boolean async) {
        final Runnable task = new Runnable() {
            public boolean written=false;
            @Override
            public void run() {
                try {
                    long start = System.currentTimeMillis();
                    AnalyticsHelper.appendReport("analyticsReport_uploaded", cleanEventLines(uploaded), true);
                    AnalyticsLogger.log("Uploaded Report Saved.." + "in " + (System.currentTimeMillis() - start) + " ms", "RIAnalyticsAgent");
                }catch (Exception e){
                    AnalyticsLogger.log("Error in writing in uploaded file..", "RIAnalyticsAgent", "Error");
                }
            }
        };

        if(async){
            uploadExecutor.execute(task);
        }else {
            task.run();
        }
    }

    /**
     * Removes from cacheBuffer every line equal, as text, to a re-serialized line of dataUploaded.
     * It runs on bufferExecutor unless syncUpdate is set, which restoreCachedReports uses during
     * init.
     */
    public static void removeUploadedEvents(final String dataUploaded,final boolean syncUpdate){
        final Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                HashSet<String> uploadedSet = new HashSet<>();

                String cleaned = cleanEventLines(dataUploaded);

                String[] uploadedEvents = cleaned.split("\n");

                for (int i = 0; i < uploadedEvents.length; i++) {
                    try {
                        JSONObject json = new JSONObject(uploadedEvents[i]);
                        // Matching is by exact text, so a buffer line counts as uploaded only when
                        // it reads the same as this toString output.
                        uploadedSet.add(json.toString());
                    } catch (Exception e) {
                        AnalyticsLogger.log("Error Parsing JSON : " + uploadedEvents[i]);
                        e.printStackTrace();
                    }
                }
                if (!uploadedSet.isEmpty()) {
                    removeListedEvents(getCacheBuffer(), uploadedSet);
                }
            }
        };

        if(syncUpdate){
            updateTask.run();
        }else bufferExecutor.execute(updateTask);
    }

    /**
     * Decodes finished work items and appends their events to the uploaded report.
     */
    public static void saveUploadedEvents(ObjectList events){
        String dataToSave = decodeCompletedEvents(events);
        AnalyticsHelper.appendReport("analyticsReport_uploaded", dataToSave,true);
    }

    /**
     * Keeps only lines longer than one character, each ending in a newline. For example, the lines
     * x, an empty line and {...} give just {...} and a newline. Returns an empty string if
     * anything throws.
     */
    public static String cleanEventLines(String dataToClean){
        String events = "";
        try {
            String[] eventsArray = dataToClean.split("\n");
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < eventsArray.length; i++)
            {
               if(eventsArray[i].length() >  1) {
                   builder.append(eventsArray[i]);
                   builder.append("\n");
               }
            }
            events=builder.toString();
        }catch (Throwable t){
            t.printStackTrace();
            AnalyticsLogger.log("Error in formatting string "+dataToClean, "Error");
        }
        return events;
    }

    /**
     * Applies the same filter as cleanEventLines, but rewrites the given builder in place and
     * returns it, so callers keep the same cacheBuffer object.
     */
    public static StringBuilder cleanBuffer(StringBuilder stringBuilder){
        try {
            String[] eventsArray = stringBuilder.toString().split("\n");
            stringBuilder.setLength(0);
            for (int i = 0; i < eventsArray.length; i++) {
                if (eventsArray[i].length() > 1) {
                    stringBuilder.append(eventsArray[i]);
                    stringBuilder.append("\n");
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
            AnalyticsLogger.log("Error in formatting string "+stringBuilder, "Error");
        }
        return stringBuilder;
    }

    /**
     * Rewrites the buffer in place, keeping lines longer than one character that are not in
     * eventsToRemove.
     */
    public static StringBuilder removeListedEvents(StringBuilder buffer,HashSet<String> eventsToRemove){
        try {
            String[] eventsArray = buffer.toString().split("\n");
            buffer.setLength(0);
            for (int i = 0; i < eventsArray.length; i++) {
                boolean contains = eventsToRemove.contains(eventsArray[i]);
                if (eventsArray[i].length() >1 && !contains) {
                    buffer.append(eventsArray[i]);
                    buffer.append("\n");
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
            AnalyticsLogger.log("Error in formatting string "+buffer, "Error");
        }
        return buffer;
    }

    /**
     * Each item is a codec-encoded chunk as made by chunkify; it is decoded and split into event
     * lines. An item that fails to decode is logged and skipped, and the other items still count.
     */
    public static String decodeCompletedEvents(ObjectList successWork){
        StringBuilder uploaded = new StringBuilder();
        String decoded;
        for (int i = 0; i < successWork.size(); i++)
        {
            try {
                decoded = codec.decode((String) successWork.get(i));
                String[] events = decoded.split("\n");
                for (int j = 0; j < events.length; j++) {
                    if(events[j].length() <= 1)
                        continue;
                    uploaded.append(events[j]);
                    uploaded.append("\n");
                    if(AnalyticsLogger.isLogging())
                        System.out.println("Completed Work.."+events[j]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AnalyticsLogger.log("Error in decoding data while setting completed work..." + (String) successWork.get(i), "RIAnalyticsAgent", "Error");
            }
        }
        String uploadedEvents = uploaded.toString();
        uploadedEvents = cleanEventLines(uploadedEvents);

        return uploadedEvents;
    }

    /**
     * Builds an id of the form eventName_sessionTimestamp_eventOffset, for example start_1000_250.
     * A missing field gives an empty id, so all such events share the same id.
     */
    public static String eventId(JSONObject e) {
        try {
            String sessionTime = e.getString("sessionTimestamp");
            String event = e.getString("eventName");
            String eventOffset = e.getString("eventOffset");
            return event + "_" + sessionTime + "_"+eventOffset;
        } catch (Exception e1) {
            e1.printStackTrace();
            AnalyticsLogger.log("Error in getting Event ID for event for json " + e.toString(), "RIAnalyticsAgent", "Error");
            return "";
        }
    }

    public static boolean isInitialized(){
        return initialized;
    }

    /**
     * Without a storage client nothing is set up; a toast and a disabled status appear only for
     * the UnknownSource installer, and otherwise it returns silently. Preferences and the
     * first-session time load before the enabled check, so they are set even with analytics off,
     * but the executors and initialized are set only when analytics is enabled.
     */
    public static void init() {
        InitTracker.onModuleStart("RIAnalyticsAgent.init");
        if (AnalyticsHelper.getHelperClient() == null) {
            if (GameContext.getInstallerPackage().equals("UnknownSource")) {
                InitTracker.onModuleComplete("RIAnalyticsAgent.init", InitTracker.status.disabled);
                Utility2.showToast("RI ANALYTICS ERROR, Analytics Helper Client not set...", 10000);
            }
            return;
        }

       if(AppInitConfig.instance().isShowLogs()) {
           AnalyticsLogger.enable();
       }

        sessionDateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH);
        sessionDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));


        codec = new Base64Codec();


        WorkManagerHelper.flushSucceededWork();
        // Continues numbering from the last persisted count; a non-numeric stored value throws
        // NumberFormatException out of init.
        eventCounter = Integer.parseInt(AnalyticsHelper.getPreference("EVENT_COUNTER","0"));

        firstSessionTime = Long.parseLong(
                AnalyticsHelper.getPreference(
                        "firstSessionTimeStamp", "-1"));
        // -1 means no stored value. The first session time then becomes the current session start,
        // or the current time if resetSession has not run yet.
        if(firstSessionTime==-1){
            firstSessionTime = sessionStartTime==0?System.currentTimeMillis():sessionStartTime;
            AnalyticsHelper.setPreference("firstSessionTimeStamp", firstSessionTime + "");
        }

        if(!AppInitConfig.instance().isAnalyticsEnabled()){
            InitTracker.onModuleComplete("RIAnalyticsAgent.init", InitTracker.status.disabled);
            return;
        }
        bufferExecutor = Executors.newSingleThreadExecutor();
        cacheExecutor = Executors.newSingleThreadExecutor();
        uploadExecutor = Executors.newSingleThreadExecutor();

        reportUploader = new AnalyticsUploader();
        uploadedEvents = new ObjectList();
        // initialized is true only when the cache could be loaded without running out of memory.
        initialized = restoreCachedReports();
        if(initialized)
            InitTracker.onModuleComplete("RIAnalyticsAgent.init", InitTracker.status.success);
        else
            InitTracker.onModuleComplete("RIAnalyticsAgent.init", InitTracker.status.failed);
    }

    public static long getFirstSessionTime() {
        return firstSessionTime;
    }

    public static long getSessionTime() {
        return sessionStartTime;
    }

    /**
     * Packs event lines into at most maxPackets encoded packets. At indexes 10, 20 and so on, and
     * at the last line, the whole builder is encoded into the current slot, overwriting the
     * previous encoding. The slot is closed and the builder cleared only once an encoding reaches
     * packetSize bytes. With 25 lines and a large packetSize, slot 0 is rewritten at 10, 20 and 24
     * and ends holding all 25 lines. Lines of one character or less are skipped but still count
     * toward the index, and once maxPackets slots close the rest are left out.
     */
    public static String[] chunkify(String dataToWrite, long packetSize, int maxPackets) {
        long start = System.currentTimeMillis();
        String[] events = new String[maxPackets];
        String [] eventsArray = dataToWrite.split("\n");
        StringBuilder builder = new StringBuilder();
        int packetIndex = 0;

        for (int i = 0; i < eventsArray.length && packetIndex < maxPackets; i++)
        {
            try {
                if(eventsArray[i].length() > 1){
                    builder.append(eventsArray[i]);
                    builder.append("\n");
                }
                if((i > 0 && i % 10 == 0) || i == eventsArray.length-1) {
                    String data = codec.encode(builder.toString());
                    long chunkSize = data.getBytes().length;
                    events[packetIndex] = data;
                    if (chunkSize >= packetSize) {
                        packetIndex++;
                        builder.setLength(0);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        AnalyticsLogger.log("Took "+(System.currentTimeMillis()-start)+" ms, to chunkify data..compression time: 0", "ExecutorUploader");
        return events;
    }

    /**
     * Stops all three executors, dropping queued tasks, and clears the flags; init has to run
     * again before events are accepted.
     */
    public static void shutdown() {
        sessionStamped = false;
        initialized = false;
        if(bufferExecutor != null)
            bufferExecutor.shutdownNow();
        bufferExecutor = null;

        if(cacheExecutor != null)
            cacheExecutor.shutdownNow();
        cacheExecutor = null;

        if(uploadExecutor != null)
            uploadExecutor.shutdownNow();
        uploadExecutor = null;

        AnalyticsLogger.shutdown();
    }

    public static StringBuilder getCacheBuffer() {
        return cacheBuffer;
    }
    /**
     * Replaces the shared buffer reference; cacheEvent passes back the same builder it appended
     * to.
     */
    public static StringBuilder setCacheBuffer(StringBuilder newBuffer) {
        cacheBuffer = newBuffer;
        return cacheBuffer;
    }
    /**
     * Called from init. Makes sure both report keys exist and loads the cache into cacheBuffer. It
     * then removes lines listed in the uploaded report on this thread, clears the uploaded report
     * and writes the trimmed cache back. The removal must finish before that write, which is why
     * it runs synchronously.
     */
    public static boolean restoreCachedReports() {

        if (!AnalyticsHelper.hasKey("analyticsReport_cached")) {
            AnalyticsHelper.writeValue("analyticsReport_cached", "");
        }

        if (!AnalyticsHelper.hasKey("analyticsReport_uploaded")) {
            AnalyticsHelper.writeValue("analyticsReport_uploaded", "");
        }

        boolean oom = false;
        try {
            cacheBuffer = new StringBuilder(AnalyticsHelper.readValue("analyticsReport_cached"));
            String uploaded = AnalyticsHelper.readValue("analyticsReport_uploaded");
            removeUploadedEvents(uploaded,true);

            AnalyticsHelper.writeValue("analyticsReport_uploaded", "");
            AnalyticsHelper.writeValue("analyticsReport_cached",cacheBuffer.toString());

        }catch (OutOfMemoryError oomException) {

            Analytics.trackEvent("ri_analytics_oom", new KeyValueMap(), false);
            oomException.printStackTrace();

            oom = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!oom) {
            try {
                // After a successful restore, a non-forced upload of what remains is started; this
                // happens before init sets initialized.
                flushReports(false, "build");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return !oom;
    }



}
