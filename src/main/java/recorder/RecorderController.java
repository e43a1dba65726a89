/*
 * Records rendered game state (Spine skeletons and text, with pools also kept for bitmap and
 * deco-poly containers) into reusable data containers. It serializes them into compressed Base64
 * lines saved under per-launch file names and schedules throttled WorkManager uploads. initialize
 * sizes the pools from a memory budget and registers an ActivityTracker, and startSession must
 * then set isSetUp before the record methods store anything. A recorder takes a container from a
 * pool the first time it meets an identifier; a final save returns every container to its pool and
 * restarts the session. All state is static and shared, and saves and uploads are queued on two
 * single-thread executors.
 */
package recorder;

import app.skeleton.BoneWrapper;
import app.skeleton.SpineSkeletonFacade;
import app.util.Utility2;
import app.common.PrefsStore;
import app.remoteconfig.RecorderConfig;
import app.core2.GameController;
import app.core2.AssetLoader;
import app.core2.PlatformService2;
import app.core2.Bitmap2;
import analytics2.AnalyticsAgent;
import app.common.ObjectList;
import app.common.KeyValueMap;
import codec.Compressor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.recorder.dataContainers.BitmapDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.CameraDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.DecoPolyDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.DeviceMetaDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.GameFontDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.MetaDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.RecorderDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.SpineDataContainer;
import com.taltavik.riextensions.recorder.workers.RecordingUploadWorker;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class RecorderController {
    /**
     * Running count of record calls; recordSkeleton passes it on cast to short, so values above
     * 32767 wrap to negative there.
     */
    public static int eventCount = 0;
    public static boolean isDebug = true;
    /**
     * Compared with RecorderConfig.paintOrderNormal to choose the 0 or 1 suffix in container keys;
     * resetState sets it to 0.
     */
    public static int focusChangeCount;
    public static long frameTimestamp, frameCount;
    public static int launchCount;
    /**
     * containerIndex counts final saves (starting at 1) and picks the write path in
     * serializeAndSave; uploadIndex is the file index in indexed file names and in upload
     * requests.
     */
    public static int containerIndex = 1, uploadIndex = 1;
    /**
     * bufferedBytes sums compressed final saves for the session; containerBytes sums those written
     * to the current uploadIndex file.
     */
    public static long bufferedBytes, containerBytes;
    public static boolean isFailed, skipUpload, isInitialized, isPaused, isStarted, isSetUp, isActive, isSkipped, isDisabled;
    public static ObjectList containerList;
    /**
     * Maps identifiers such as "Skeleton#3", "text#0" or "metaData#<platform id>" to their active
     * containers; every entry is serialized on each save.
     */
    public static KeyValueMap containerStore;
    /**
     * skeletonCounters holds the "Skeleton" and "text" slot counters; frameIndexCounters holds a
     * per-key count of recordings, used as a 1-based data index.
     */
    public static KeyValueMap skeletonCounters, frameIndexCounters;
    /**
     * Pools of unused containers; a recorder removes one when it claims an identifier, and a final
     * save adds it back.
     */
    public static ObjectList spineContainers, bitmapContainers, decoPolyContainers, gameFontContainers;
    public static DeviceMetaDataContainer deviceMetaData;
    public static CameraDataContainer cameraData;
    public static MetaDataContainer fontMetaData, skeletonPathMetaData, bitmapPathMetaData;
    /**
     * nextUploadTime is -1 when no throttled upload is pending, otherwise the time when the
     * throttle window ends.
     */
    public static long nextUploadTime, lastUploadTime;
    public static KeyValueMap lastUploadMap;
    public static long resetTime, recordStartTime;
    public static ExecutorService fileExecutor, callbackExecutor;
    public static ActivityTracker activityTracker;
    public static long adStartTime, adFrameCount, focusFrameCount, focusStartTime;

    public static void initialize() {
        try {
            // Clears any queued upload workers first; this needs GameContext.activity, since
            // WorkManager is reached through it.
            cancelAllWorkers();
            callbackExecutor = Executors.newSingleThreadExecutor();
            eventCount = 0;
            recordStartTime = -1;
            isPaused = isInitialized = skipUpload = isSetUp = false;
            resetTime = -1;
            containerList = new ObjectList();
            containerStore = new KeyValueMap();
            skeletonCounters = new KeyValueMap();
            frameIndexCounters = new KeyValueMap();
            spineContainers = new ObjectList();
            bitmapContainers = new ObjectList();
            decoPolyContainers = new ObjectList();
            gameFontContainers = new ObjectList();

            long minMemorySize = 0;

            // These first metadata instances are serialized only to measure their size and are
            // then replaced below by fresh instances.
            fontMetaData = new MetaDataContainer(RecorderConfig.maxQueuedEvents, "fonts");
            skeletonPathMetaData = new MetaDataContainer(RecorderConfig.maxQueuedEvents, "skeletonPaths");
            bitmapPathMetaData = new MetaDataContainer(RecorderConfig.maxQueuedEvents, "bitmapPaths");
            minMemorySize = fontMetaData.serialize().length + skeletonPathMetaData.serialize().length + bitmapPathMetaData.serialize().length;

            // A one-frame container's serialized size is the fixed cost of each container type.
            long spineMinMemorySize = new SpineDataContainer(1).serialize().length;
            long bitmapMinMemorySize = new BitmapDataContainer(1).serialize().length;
            long gameFontMinMemorySize = new GameFontDataContainer(1).serialize().length;
            long decopolyMinMemorySize = new DecoPolyDataContainer(1).serialize().length;

            // Serializing with two frames and subtracting the one-frame size gives the cost of one
            // extra frame, e.g. 150 − 120 = 30 bytes.
            long spineFrameMinMemorySize = new SpineDataContainer(2).serialize().length - spineMinMemorySize;
            long bitmapFrameMinMemorySize = new BitmapDataContainer(2).serialize().length - bitmapMinMemorySize;
            long gameFontFrameMinMemorySize = new GameFontDataContainer(2).serialize().length - gameFontMinMemorySize;
            long decopolyFrameMinMemorySize = new DecoPolyDataContainer(2).serialize().length - decopolyMinMemorySize;

            fontMetaData = new MetaDataContainer(RecorderConfig.maxQueuedEvents, "fonts");
            skeletonPathMetaData = new MetaDataContainer(RecorderConfig.maxQueuedEvents, "skeletonPaths");
            bitmapPathMetaData = new MetaDataContainer(RecorderConfig.maxQueuedEvents, "bitmapPaths");

            // The loop runs at most maxObjects + 1 rounds, and each type stops growing once its
            // own limit is reached.
            int maxObjects = RecorderController.maxOf(RecorderConfig.maxSkeleton, RecorderConfig.maxBitmaps, RecorderConfig.maxFonts);
            long memory = minMemorySize;
            int objectCount = 0;

            // memory starts equal to minMemorySize, so the first test compares twice the metadata
            // size with the budget; later tests use the estimate from the previous round, so
            // containers added in the round that crosses the budget are kept.
            while ((minMemorySize + memory) <= RecorderConfig.maxMemoryBufferBytes && objectCount <= maxObjects) {
                if (objectCount < RecorderConfig.maxSkeleton) {
                    spineContainers.add(new SpineDataContainer());
                }
                if (objectCount < RecorderConfig.maxBitmaps) {
                    bitmapContainers.add(new BitmapDataContainer());
                }
                if (objectCount < RecorderConfig.maxFonts) {
                    gameFontContainers.add(new GameFontDataContainer());
                }
                if (objectCount < RecorderConfig.maxDecopolyMoving) {
                    decoPolyContainers.add(new DecoPolyDataContainer());
                }

                // Estimate per type: fixed cost plus (frameBufferSize − 1) × per-frame cost × pool
                // size. E.g. 120 + 9 × 30 × 3 = 930 for three spine containers with
                // frameBufferSize 10.
                memory = spineMinMemorySize
                        + (RecorderConfig.frameBufferSize - 1) * spineFrameMinMemorySize * spineContainers.size()
                        + bitmapMinMemorySize
                        + (RecorderConfig.frameBufferSize - 1) * bitmapFrameMinMemorySize * bitmapContainers.size()
                        + gameFontMinMemorySize
                        + (RecorderConfig.frameBufferSize - 1) * gameFontFrameMinMemorySize * gameFontContainers.size()
                        + decopolyMinMemorySize
                        + (RecorderConfig.frameBufferSize - 1) * decopolyFrameMinMemorySize * decoPolyContainers.size();

                objectCount++;
            }

            if (isDebug) System.out.println("MEMORY " + (minMemorySize + memory));
            // Set only after the pools exist; recordActivity, recordBackKey, markAdEnd and
            // stopRecording check isActive before doing anything.
            isActive = true;

            // The same tracker receives both the game's listener events and the application's
            // activity lifecycle callbacks.
            activityTracker = new ActivityTracker((Context) GameContext.activity);
            GameContext.listeners.add(activityTracker);
            ((Activity) GameContext.activity).getApplication().registerActivityLifecycleCallbacks(activityTracker);
        } catch (Error e) {
            // Only Errors are caught here; an Exception from setup propagates to the caller
            // instead of setting isFailed.
            isFailed = true;
            return;
        }
    }

    /**
     * Also clears isActive and isSetUp, so after this the record methods store nothing until
     * initialize and startSession run again.
     */
    public static void resetState() {
        eventCount = 0;
        adStartTime = adFrameCount = 0L;
        focusChangeCount = 0;
        frameTimestamp = frameCount = 0;
        resetTime = 0;
        containerIndex = 1;
        uploadIndex = 1;
        bufferedBytes = 0L;
        containerBytes = 0L;
        isFailed = isSkipped = false;
        launchCount = readLaunchCount();
        // Creates the executor that runs the save and cleanup tasks in saveAsync and
        // cleanOldFiles; both call this method when it is still null.
        fileExecutor = Executors.newSingleThreadExecutor();
        isPaused = isInitialized = skipUpload = isSetUp = isStarted = isActive = false;
        nextUploadTime = -1;
        lastUploadMap = new KeyValueMap();
        // "-1" when nothing is stored, so scheduleReliableWorker treats the throttle window as
        // long expired.
        lastUploadTime = Long.parseLong(PrefsStore.getString("recorder_lastUploadTime", "-1"));
        focusFrameCount = focusStartTime = 0;
        adFrameCount = adStartTime = 0L;
    }

    /**
     * Remembers when and at which frame an ad began, for markAdEnd.
     */
    public static void markAdStart() {
        adStartTime = System.currentTimeMillis();
        adFrameCount = frameCount;
    }

    public static void markAdEnd() {
        // A zero adStartTime means no ad start was marked, so nothing is recorded.
        if (!isActive || adStartTime == 0) return;
        long timeSpentOnAd = System.currentTimeMillis() - adStartTime;
        // Keyed by the frame at ad start: an ad starting at frame 400 and lasting 5000 ms stores
        // 400 → 5000.
        deviceMetaData.adDurationMapping.put((int) adFrameCount, timeSpentOnAd);
        adStartTime = adFrameCount = 0;
    }

    public static void recordActivity(String activityName) {
        if (!isActive) return;
        deviceMetaData.frameCountVsActivityMapping.put((int) frameCount, activityName);
    }

    public static void recordBackKey() {
        if (!isActive) return;
        // Only the frame number matters here; the value is an empty string.
        deviceMetaData.frameCountVsBackKeyMapping.put((int) frameCount, "");
    }

    public static void recordFocusChange(boolean hasFocus, String reason) {
        // Losing focus stores the frame and time; regaining focus stores the elapsed time under
        // the frame where focus was lost, then clears both. A loss recorded at frame 0 leaves
        // focusFrameCount at 0, so its duration is skipped.
        if (!hasFocus) {
            focusFrameCount = frameCount;
            focusStartTime = System.currentTimeMillis();
        } else if (focusFrameCount != 0 && focusStartTime != 0) {
            long timeSpent = System.currentTimeMillis() - focusStartTime;
            deviceMetaData.focusDurationMapping.put((int) focusFrameCount, timeSpent);
            focusFrameCount = focusStartTime = 0;
        }

        try {
            System.out.println("Focus Changed " + hasFocus + " Reason " + reason);
            if (!isActive) return;
            // Value combines the game's pause flag and the reason, e.g. "true:home".
            deviceMetaData.frameCountVsFocusMapping.put((int) frameCount, GameContext.isPaused + ":" + reason);
            if (!hasFocus) {
                // Losing focus saves the data in progress, either through saveAfterDelay (save
                // then upload) or through saveAsync (upload scheduling only).
                if (RecorderConfig.syncFlushOnFocusLoss) saveAfterDelay(false, System.currentTimeMillis());
                else saveAsync(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startSession() {
        if (isFailed) return;
        // Once set up, later calls do nothing until serializeAndSave clears containers and
        // isSetUp, then calls this again.
        if (isSetUp) return;
        // Marks the start of a recording segment; serializeAndSave calls this again after each
        // final save while the session byte cap is not reached.
        isStarted = true;
        isPaused = false;
        recordStartTime = System.currentTimeMillis();
        if (!isSetUp) {
            // Desktop builds record "NA" instead of a version code. Storing this under a
            // platform-keyed id means it is serialized with the other containers but, not being a
            // pooled type, is never put back into a pool.
            deviceMetaData = new DeviceMetaDataContainer(Gdx.graphics.getHeight(), Gdx.graphics.getWidth(), Gdx.app.getType() == Application.ApplicationType.Desktop ? "NA" : Utility2.getVersionCode());
            containerStore.put("metaData#" + GameController.platform.getId(), deviceMetaData);
        }
        isSetUp = true;
    }

    /**
     * Saves and releases the active containers, then deletes recordings of obsolete launches.
     */
    public static void finishRecording() {
        // The final save runs on the caller's thread and returns containers to the pools before
        // the upload and cleanup tasks are queued behind each other on fileExecutor.
        saveData(true);
        saveAsync(true);
        cleanOldFiles();
    }

    public static void stopRecording() {
        try {
            if (!isActive) return;

            // Stores the open focus-loss duration without clearing it, unlike recordFocusChange.
            if (focusFrameCount != 0 && focusStartTime != 0) {
                long timeSpent = System.currentTimeMillis() - focusStartTime;
                deviceMetaData.focusDurationMapping.put((int) focusFrameCount, timeSpent);
            }

            if (RecorderConfig.syncFlushOnFocusLoss) saveAfterDelay(false, System.currentTimeMillis());
            else saveAsync(false);
            // Unregisters lifecycle callbacks after the save is queued.
            if (activityTracker != null) {
                ((Activity) GameContext.activity).getApplication().unregisterActivityLifecycleCallbacks(activityTracker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveAfterDelay(boolean compress, long downTime) {
        // callbackExecutor exists only after initialize; its single thread runs queued saves one
        // at a time in submission order.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                saveData(compress);
                saveAsync(false);
                // downTime is used only for this debug timing of compressed saves.
                if (compress && isDebugMode())
                    System.out.println("Down Time: " + (System.currentTimeMillis() - downTime));
            }
        });
    }

    public static void saveAsync(boolean compress) {
        try {
            // Lazily sets up the executor, which also resets all counters and flags through
            // resetState.
            if (fileExecutor == null) {
                resetState();
            }
            fileExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Desktop builds never schedule uploads.
                        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                            scheduleUpload(compress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public static boolean isDebugMode() {
        return isDebug;
    }

    public static void scheduleUpload(boolean isFinal) {
        scheduleReliableWorker(isFinal);
    }

    public static void logAndScheduleWorker(String str, int delay, int index, int launchCount) {
        System.out.println(str);
        // Each upload targets RecorderConfig.recordingUrl with encoded tracking parameters and the
        // configured byte limit.
        enqueueUploadWorker(delay, RecorderConfig.recordingUrl, Utility2.encodeParams(Utility2.buildTrackingParams(false)), RecorderConfig.maxUploadBytes, index, launchCount);
    }

    public static void enqueueUploadWorker(int delay, String url, String requestParams, long maxUploadBytes, int fileIndex, int launchCount) {
        try {
            // The worker waits for any connected network.
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(RecordingUploadWorker.class);
            builder.setInputData(new Data.Builder()
                    .putString("url", url)
                    .putInt("recorderFileIndex", fileIndex)
                    .putInt("launchCount", launchCount)
                    .putString("requestParams", requestParams)
                    .putLong("max_upload_bytes", maxUploadBytes)
                    .build());
            // This tag lets cancelAllWorkers find recorder workers later.
            builder.addTag("RECORDER_WORKER");
            OneTimeWorkRequest request = builder.setConstraints(constraints).setInitialDelay(delay, TimeUnit.MILLISECONDS).build();
            // REPLACE under one unique name means a new request replaces any pending recorder
            // upload, so at most one stays queued.
            WorkManager.getInstance((Context) GameContext.activity).enqueueUniqueWork("RECORDER_WORKER", ExistingWorkPolicy.REPLACE, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throttles uploads to one per uploadTimeThresholdInSeconds. E.g. threshold 300 s, last upload
     * 120 s ago: 180 s remain, so a worker is queued with a 181000 ms delay, and nextUploadTime
     * blocks further requests until the threshold has passed.
     */
    public static void scheduleReliableWorker(boolean isFinal) {
        long timeThreshold = RecorderConfig.uploadTimeThresholdInSeconds;
        long timeFromLast = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastUploadTime);
        // A negative gap (last upload time in the future) counts as the full threshold having
        // elapsed, which gives an immediate upload.
        if (timeFromLast < 0)
            timeFromLast = RecorderConfig.uploadTimeThresholdInSeconds;
        long restrictedUploadTime = timeThreshold - timeFromLast;
        if (restrictedUploadTime > 0) {
            // Only the first call inside a window enqueues; later calls just move nextUploadTime.
            if (nextUploadTime == -1) {
                logAndScheduleWorker("<<RecordingWorker>> Scheduling Worker Since post restricted by threshold," + (restrictedUploadTime + 1), (int) (restrictedUploadTime + 1) * 1000, uploadIndex, readLaunchCount());
            }
            nextUploadTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(restrictedUploadTime);
            return;
        }
        nextUploadTime = -1;
        // After the window, a worker is queued with a 100 ms delay.
        logAndScheduleWorker("<<RecordingWorker>> Scheduling Reliable Worker, Threshold exceeded", 100, uploadIndex, readLaunchCount());
    }

    public static void cancelAllWorkers() {
        try {
            System.out.println("<<WORKER>> Cancelling All Workers");
            // get() blocks the calling thread until WorkManager returns the list.
            List<WorkInfo> statuses = WorkManager.getInstance((Context) GameContext.activity).getWorkInfosByTag("RECORDER_WORKER").get();
            for (int i = 0; i < statuses.size(); i++) {
                try {
                    WorkInfo workStatus = statuses.get(i);
                    // Running workers are left to finish; only queued or finished ones are
                    // cancelled.
                    if (workStatus.getState() != WorkInfo.State.RUNNING)
                        WorkManager.getInstance((Context) GameContext.activity).cancelWorkById(workStatus.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int maxOf(int... array) {
        // An empty argument list returns Integer.MIN_VALUE; maxOf(50, 20, 30) returns 50.
        int max = Integer.MIN_VALUE;
        for (int i : array) {
            max = (i >= max) ? i : max;
        }
        return max;
    }

    public static void incrementEventCount() {
        eventCount++;
    }

    /**
     * Deletes the recordings of launches older than the last 'maxHistorySessions' launches.
     */
    public static void cleanOldFiles() {
        try {
            if (fileExecutor == null) resetState();
            fileExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    // A zero or negative maxHistorySessions keeps every file.
                    if (RecorderConfig.maxHistorySessions > 0) {
                        // With launch count 12 and maxHistorySessions 5, the cutoff is 7: launches
                        // 0–6 are deleted and 7–12 are kept.
                        int obsoleteLaunches = getLaunchCount() - (RecorderConfig.maxHistorySessions);
                        FileHandle[] fileNames = getSortedFiles(Gdx.files.local("recorderData").list());
                        for (int i = 0; i < fileNames.length; i++) {
                            FileHandle file = fileNames[i];
                            // File names are country-date-launch-index-kind-version (the date and
                            // version use underscores), so field 2 is the launch count.
                            String[] data = file.nameWithoutExtension().split("-");
                            if (Integer.parseInt(data[2]) < obsoleteLaunches) {
                                Gdx.files.local(file.path()).delete();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getLaunchCount() {
        return readLaunchCount();
    }

    public static FileHandle[] getSortedFiles(FileHandle[] fileNames) {
        return sortFiles(fileNames);
    }

    public static FileHandle[] sortFiles(FileHandle[] fileNames) {
        ObjectList fileList = new ObjectList();
        for (int i = 0; i < fileNames.length; i++) {
            fileList.add(fileNames[i]);
        }
        try {
            // Orders files newest launch first. Within one launch the buffered file comes first,
            // then indexed files by descending index, e.g. launch 9 files 0-buffered, 3, 2, 1
            // before launch 8.
            Collections.sort(fileList.items, new Comparator() {
                @Override
                public int compare(Object arg0, Object arg1) {
                    try {
                        String[] files1 = ((FileHandle) arg0).nameWithoutExtension().split("-");
                        String[] files2 = ((FileHandle) arg1).nameWithoutExtension().split("-");
                        int x1 = Integer.parseInt(files1[2]);
                        int x2 = Integer.parseInt(files2[2]);
                        int y1 = Integer.parseInt(files1[3]);
                        int y2 = Integer.parseInt(files2[3]);

                        if (x1 != x2) {
                            return (x1 < x2) ? 1 : -1;
                        } else {
                            // The second-to-last field is the kind ("buffered" or "indexed"),
                            // because the version is always last.
                            if (files1[files1.length - 2].contains("buffered"))
                                return -1;
                            if (files2[files2.length - 2].contains("buffered"))
                                return 1;
                            if (y1 > y2) return -1;
                            else if (y1 < y2) return 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Equal keys, or names that fail to parse, compare as equal.
                    return 0;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        FileHandle[] files = new FileHandle[fileList.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = (FileHandle) fileList.get(i);
        }

        return files;
    }

    public static void recordSkeleton(SpineSkeletonFacade skeleton) {
        if (isDisabled) return;
        // Nothing is recorded before startSession sets isSetUp.
        if (skeleton == null || !isSetUp) return;
        if (skeleton.skeletonData == null) return;
        incrementEventCount();
        // 1 when focusChangeCount differs from paintOrderNormal, otherwise 0; e.g. path "hero",
        // version "1", suffix 0 gives the key "hero:1:0".
        int oddEvenValue = focusChangeCount != RecorderConfig.paintOrderNormal ? 1 : 0;
        String containerKey = skeleton.skeletonData.path + ":" + skeleton.skeletonData.version + ":" + oddEvenValue;
        // The running count picks the slot, so the count-th recorded skeleton maps to the
        // container stored as "Skeleton#count".
        int count = (Integer) skeletonCounters.get("Skeleton", 0);
        String identifier = "Skeleton#" + count;

        int index = skeleton.getSkeletonIndex();
        // An index of 0 stops here after eventCount has been raised but before the slot counter
        // advances.
        if (index == 0) {
            return;
        }
        BoneWrapper bone = skeleton.renderData.getRootBone();
        float x = skeleton.renderData.getX();
        float y = skeleton.renderData.getY();
        float scaleX = bone.getScaleX();
        float scaleY = bone.getScaleY();
        float rotation = bone.getRotation();
        boolean flipX = skeleton.renderData.isFlipX();
        float animationTime = skeleton.getAnimationTime();

        SpineDataContainer container = (SpineDataContainer) getContainer(identifier);
        if (container == null) {
            // When the pool is empty the skeleton is dropped and the counter does not advance, so
            // the next call tries the same slot.
            if (spineContainers.size() > 0) {
                container = (SpineDataContainer) spineContainers.get(0);
                containerStore.put(identifier, container);
                spineContainers.remove(container);
                container.initialize(containerKey + count, frameCount);
            } else return;
        }

        skeletonCounters.put("Skeleton", count + 1);

        // Gives a 1-based data index per key: the first recording of "hero:1:0" passes 1, the next
        // passes 2.
        int dataIndex = (Integer) frameIndexCounters.get(containerKey, 0);
        frameIndexCounters.put(containerKey, dataIndex + 1);
        container.record(frameCount, containerKey, dataIndex + 1, skeletonPathMetaData, x, y, scaleX, scaleY, rotation, index, flipX, animationTime, (short) eventCount);
    }

    public static void recordText(String str, float x, float y, float fontScale, int fontType) {
        if (!isSetUp) return;
        incrementEventCount();
        // fontScale cancels out, giving fontType / spaceWidth; e.g. type 24, spaceWidth 12, scale
        // 2 gives ratio 2 and a recorded scale of 4. A zero fontScale gives NaN.
        float fontRatio = fontType * fontScale / (Bitmap2.font.spaceWidth * 1f * fontScale);
        // Keeps text within 200 units outside the origin up to 1.77 times the screen size, e.g. x
        // from −200 to 1770 for a width of 1000.
        if (!(x >= -200 && x <= GameController.platform.getScreenWidth() * 1.77f && y >= -200 && y <= GameController.platform.getScreenHeight() * 1.77f))
            return;
        int oddEvenValue = focusChangeCount != RecorderConfig.paintOrderNormal ? 1 : 0;
        // Text containers are keyed by the string itself plus the paint-order suffix.
        String containerKey = str + ":" + oddEvenValue;
        int count = (Integer) skeletonCounters.get("text", 0);
        String identifier = "text#" + count;
        GameFontDataContainer container = (GameFontDataContainer) getContainer(identifier);
        if (container == null) {
            if (gameFontContainers.size() > 0) {
                container = (GameFontDataContainer) gameFontContainers.get(0);
                containerStore.put(identifier, container);
                gameFontContainers.remove(container);
                container.initialize(containerKey + count, frameCount);
            } else return;
        }
        skeletonCounters.put("text", count + 1);
        container.record(frameCount, fontMetaData, containerKey, x, y, fontScale * fontRatio, eventCount);
    }

    public static RecorderDataContainer getContainer(String identifier) {
        return (RecorderDataContainer) containerStore.get(identifier);
    }
    public static int readLaunchCount() {
        return GameContext.launchCount;
    }

    public static void saveData(boolean serializeData) {
        serializeAndSave(serializeData);
    }

    public static String encodeBase64(byte[] binary) {
        if (PlatformService2.isAndroid())
            return Base64.encodeToString(binary, 2);
        else if (PlatformService2.isDesktop()) {
            return java.util.Base64.getEncoder().encodeToString(binary);
        }
        // Other platforms produce an empty string.
        return "";
    }

    public static void serializeAndSave(boolean isFinal) {
        ObjectOutputStream out = null;
        try {
            String country = GameContext.country;
            // An unknown or empty country becomes "NA" in file names.
            if (country == null || country.equals("")) {
                country = "NA";
            }
            // The file-name date comes from the analytics session time, formatted in UTC as
            // yyyy_MM_dd.
            SimpleDateFormat dtf = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH);
            dtf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateTime = dtf.format(new Date(AnalyticsAgent.getSessionTime()));
            long startTime = System.currentTimeMillis();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            out = new ObjectOutputStream(byteArrayOutputStream);
            // The stream layout is the three metadata containers, then every stored container in
            // key order, including the device metadata.
            fontMetaData.serializeLinear(out);
            skeletonPathMetaData.serializeLinear(out);
            bitmapPathMetaData.serializeLinear(out);

            Object[] maps = containerStore.keys();
            for (int i = 0; i < maps.length; i++) {
                // A container that fails to serialize is skipped without stopping the save.
                try {
                    String containerId = (String) maps[i];
                    RecorderDataContainer container = getContainer(containerId);
                    container.serializeLinear(out);
                    // Final saves hand containers back to their pools; the device metadata
                    // container matches none of these types and is not pooled.
                    if (isFinal) {
                        if (container instanceof BitmapDataContainer) {
                            bitmapContainers.add((BitmapDataContainer) container);
                        } else if (container instanceof SpineDataContainer) {
                            spineContainers.add((SpineDataContainer) container);
                        } else if (container instanceof GameFontDataContainer) {
                            gameFontContainers.add((GameFontDataContainer) container);
                        } else if (container instanceof DecoPolyDataContainer) {
                            decoPolyContainers.add((DecoPolyDataContainer) container);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            byte[] compressedData = byteArrayOutputStream.toByteArray();
            long sizeInBytes = compressedData.length;
            compressedData = Compressor.compress(compressedData);
            long sizeAfterCompression = compressedData.length;
            String encodedData = encodeBase64(compressedData);
            if (isFinal) {
                containerStore.clear();
                containerBytes += sizeAfterCompression;
                bufferedBytes += sizeAfterCompression;
                // Crossing the per-file cap moves this save to the next file. E.g. cap 1000, 900
                // so far, 200 new: uploadIndex goes from 1 to 2 and containerBytes restarts at
                // 200, before the file names below are built.
                if (containerBytes >= RecorderConfig.maxRecorderBytesPerFile) {
                    uploadIndex++;
                    containerBytes = sizeAfterCompression;
                }
            }

            // Under the session cap, a final save clears the metadata and starts a fresh segment;
            // once the cap is reached, the session is not restarted here.
            if (bufferedBytes < RecorderConfig.maxRecordingBytesPerSession && isFinal) {
                fontMetaData.clear();
                skeletonPathMetaData.clear();
                bitmapPathMetaData.clear();
                cameraData = null;
                isSetUp = false;
                startSession();
            }

            long duration = System.currentTimeMillis() - startTime;
            if (isDebug)
                System.out.println("Duration To Compress = " + duration + " Total Size in Bytes->Uncompressed:" + sizeInBytes + ",Compressed:" + sizeAfterCompression + ",Reduction:" + (100 - ((sizeAfterCompression) / (sizeInBytes * 1f)) * 100) + "%");

            String prefix = country + "-" + dateTime + "-" + readLaunchCount();
            String fileVersion = Gdx.app.getType() == Application.ApplicationType.Desktop ? "0.0" : Utility2.getVersionName();
            fileVersion = fileVersion.replace(".", "_");
            // The buffered file always uses index 0; indexed files use uploadIndex, so crossing
            // the per-file cap gives a new name.
            String bufferFileName = "recorderData/" + prefix + "-0" + "-" + "buffered" + "-" + fileVersion + ".txt";
            String containerFileName = "recorderData/" + prefix + "-" + uploadIndex + "-" + "indexed" + "-" + fileVersion + ".txt";
            // Final saves and every save while containerIndex is still 1 go to the indexed file;
            // other saves go to the buffered file.
            if (isFinal || containerIndex == 1) {
                // After the first final save, the indexed write gets true and the buffered file is
                // given an empty string.
                if (containerIndex > 1) {
                    if (isDebug)
                        System.out.println("Container Reset: indexing buffered container:" + containerIndex);
                    AssetLoader.playSoundLooped(containerFileName, encodedData + "\n", true);
                    AssetLoader.playSound(bufferFileName, "");
                } else {
                    if (isDebug)
                        System.out.println("Writing To Buffered Container :" + containerIndex);
                    AssetLoader.playSoundLooped(containerFileName, encodedData + "\n", false);
                }
                if (isFinal) {
                    if (isDebug)
                        System.out.println("Container Reset DataIndex :" + containerIndex);
                    // containerIndex advances only on final saves.
                    containerIndex++;
                }
            } else {
                if (isDebug)
                    System.out.println("Writing To Buffered Container :" + containerIndex);
                AssetLoader.playSound(bufferFileName, encodedData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // Reached only when the save did not throw, because the catch above returns before
            // this.
            out.close();
        } catch (Exception ex) {
        }
    }
}
