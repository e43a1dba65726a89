/*
 * Downloads one URL as several byte ranges in parallel and joins them into one file. downloadFile
 * splits the total size into ranges and gives each range to a DownloadPart that writes its own
 * local temp file. It starts one thread per part, then polls the parts' status and percent until
 * all finish or one fails or is aborted, and finally appends the temp files into the target in
 * range order. startProgressDisplay and updateProgress show progress for foreground downloads,
 * guarded by the static progressShown flag that all instances share, and hideProgressBar clears
 * that flag. cancel can run from another thread, since it only sets each part's status, which the
 * polling loop reads.
 */
package app.core2;

import app.analytics2.Analytics;
import app.util.Logger;
import app.util.Utility2;
import app.common.ObjectList;
import app.common.KeyValueMap;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressDialog;

import java.util.Map;

public class ChunkedDownloader {
    /**
     * 500 * 1024 = 512000 bytes. When parts would be shorter than this, downloadFile lowers the
     * part count so no range is shorter, unless the whole file is.
     */
    public final long minSegmentSize = 500 * 1024;//512 Kb
    /**
     * The progress threads read segmentCount on every poll, and downloadFile may lower it; the
     * lowered value stays in the field for later calls. downloadFile rewrites overallProgress on
     * every poll.
     */
    public int segmentCount = 1, overallProgress;
    public boolean showNotifications;
    /**
     * Rebuilt by each downloadFile call and null until the first one, which cancel and
     * updateProgress check for.
     */
    public ObjectList segments;
    /**
     * Handed to every part as its cancelCheck.
     */
    public Condition listener;
    /**
     * Shared by reference with every part; the constructor sets it to null, so it stays null
     * unless the caller assigns it afterwards.
     */
    public Map headers = null;
    /**
     * Static, so only one progress display runs at a time across all downloaders. It is set when a
     * display starts and cleared only by hideProgressBar with a foreground flag.
     */
    public static boolean progressShown = false;

    public ChunkedDownloader(int segmentCount) {
        // The requested count is passed to MathUtils2.clamp together with the bounds 1 and 10.
        this.segmentCount = (int) MathUtils2.clamp(1, 10, segmentCount);
        headers = null;

    }

    /**
     * Logs a downloadShown analytics event with the asset id and both flags. startProgressDisplay
     * sends it with isForegroundToBackground false and updateProgress sends it with true.
     */
    public final void sendDownloadEvent(String assetId,boolean isBackground, boolean isForegroundToBackground) {
        KeyValueMap event = new KeyValueMap();
        event.put("isForegroundToBackground", isForegroundToBackground);
        event.put("bundle", assetId);
        event.put("isBackground",isBackground);
        Analytics.logEvent("downloadShown", event, false);
    }

    /**
     * segmentSize is the total byte count of the file, not the size of one part. Returns true only
     * after every part finished and the temp files were joined into toFile. Returns false when any
     * part fails or is aborted, or when any step throws.
     */
    public boolean downloadFile(final String bckt, String url, FileHandle toFile, long segmentSize, boolean abIsBackground) {
        try {

            // Lowers the part count when parts would fall below minSegmentSize. Example: 1,300,000
            // bytes in 4 parts gives 325,000 per part, which is under 512,000, so the count
            // becomes 1,300,000 / 512,000 = 2. A file under 512,000 bytes gives 0, which is raised
            // to 1.
            if (segmentSize / segmentCount < minSegmentSize) {
                segmentCount = (int) (segmentSize / minSegmentSize);
                if (segmentCount == 0) {
                    segmentCount = 1;
                }
            }

            // Integer division, so the remainder goes to the last range. With 1,300,001 bytes in 2
            // parts, segSize is 650,000: part 0 covers 0 to 649,999 and part 1 covers 650,000 to
            // 1,300,000.
            long segSize = (segmentSize / segmentCount);

            //Create segments
            segments = new ObjectList();
            for (int i = 0; i < segmentCount; i++) {

                // Both ends of a range are inclusive, which is why rangeTo subtracts 1.
                long rangeFrom = i * segSize;
                long rangeTo;

                if (i == segmentCount - 1) {
                    rangeTo = segmentSize - 1;
                } else {
                    rangeTo = rangeFrom + segSize - 1;
                }


                // Each part writes to the target's path plus .tmp and its index, in local storage.
                // The merge step reads these files back by index.
                DownloadPart part = new DownloadPart(url, Gdx.files.local(toFile.path() + ".tmp" + i), rangeFrom, rangeTo);
                part.usePost = false;
                part.headers = this.headers;
                part.cancelCheck = this.listener;
                segments.add(part);

            }

            // Runs before the threads start, so the display is up while parts run. It returns at
            // once for background downloads or when a display is already shown.
            startProgressDisplay(bckt, abIsBackground, segments, segmentSize);

            //Start the Download threads
            for (int i = 0; i < segmentCount; i++) {
                final DownloadPart part = ((DownloadPart) segments.get(i));
                // One thread per part. If a part's download throws, the part is marked 3, so the
                // polling loop below stops waiting for it.
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            part.download();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // 3 marks a failed part
                            part.status = 3;
                        }
                    }
                });
                thread.start();
            }

            // status 2 = completed, 3 = failed; 4 aborts the download as well
            while (true) {
                // Each part adds percent / segmentCount, so the sum nears 100 once every part is
                // done.
                overallProgress = 0;
                boolean allDone = true;
                for (int i = 0; i < segmentCount; i++) {
                    DownloadPart part = (DownloadPart) segments.get(i);

                    overallProgress += (part.percent / (segmentCount));

                    // One failed or aborted part ends the whole download at once, without waiting
                    // for the other part threads.
                    if (part.status == 4 || part.status == 3) {
                        hideProgressBar(abIsBackground);
                        return false;
                    }
                    if (part.status != 2) {
                        allDone = false;
                    }
                }

                if (allDone) {
                    break;
                }
                // Polls every 50 ms.
                PlatformService2.sleepThread(50);
            }

            // Merge the part files into the target once they are all ready, or after a timeout
            int timeWaited = 0;

            // In milliseconds. The check runs every 16 ms, so the wait ends at the first poll past
            // 2000, when timeWaited reaches 2016 after 126 polls.
            final int timeout = 2000;

            while (true) {
                boolean allListed = true;
                for (int i = 0; i < segmentCount; i++) {
                    DownloadPart part = ((DownloadPart) segments.get(i));
                    // Status 2 alone does not end this step: each part file must also exist, or
                    // the timeout must pass.
                    if (!part.target.exists()) {
                        allListed = false;
                    }
                }

                // The merge runs even on timeout. A missing part file makes read() throw, which
                // the outer catch turns into false.
                if (allListed || timeWaited > timeout) {

                    for (int i = 0; i < segmentCount; i++) {
                        DownloadPart part = ((DownloadPart) segments.get(i));
                        // The first part overwrites any earlier toFile and the rest are appended
                        // in range order, so the bytes keep their original sequence. Each temp
                        // file is deleted right after it is copied.
                        if (i == 0) {
                            toFile.write(part.target.read(), false);
                        } else {
                            toFile.write(part.target.read(), true);
                        }
                        part.target.delete();
                    }

                    hideProgressBar(abIsBackground);
                    // Logs only when the device is not a test device, since isDebugMode reads
                    // GameContext.isTestDevice.
                    if(!GameController.isDebugMode())
                        System.out.println("[ABM-E][CLD] File successfully downloaded: " + url);
                    return true;
                }
                PlatformService2.sleepThread(16);
                timeWaited += 16;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Marks every part aborted (status 4), which ends the wait in downloadFile, and hides the
     * progress shown for it.
     */
    public void cancel(boolean abIsBackground) {
        // segments is null until the first downloadFile call.
        if (segments != null) {
            for (int i = 0; i < segments.size(); i++) {
                ((DownloadPart) segments.get(i)).status = 4;
            }
        }
        hideProgressBar(abIsBackground);
    }

    public void hideProgressBar(boolean abIsBackground) {
        // Background downloads never showed a display, so they leave progressShown unchanged.
        if (abIsBackground) {
            return;
        }

        progressShown = false;

        // The dialog is hidden only on Android, on the main thread; on desktop only the flag is
        // reset.
        if (!PlatformService2.isDesktop() && PlatformService2.isAndroid()) {
            if(!GameController.isDebugMode())
                System.out.println("[ABM-E][CLD] Hiding progress bar");
            Utility2.runOnMainThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialog.hideProgressBar();
                }
            }));
        }
    }

    /**
     * Uses the segments of the last downloadFile call and reports the event with
     * isForegroundToBackground true. startProgressDisplay, by contrast, runs from inside
     * downloadFile.
     */
    public void updateProgress(String bckt, boolean abIsBackground) {

        if (abIsBackground) {
            return;
        }

        // Nothing to report before any download has built its parts.
        if (segments == null || segments.size() == 0) {
            return;
        }

        if (progressShown) {
            return;
        }

        //Check if everything is already downloaded
        int overallProgress = 0;
        for (int i = 0; i < segmentCount; i++) {
            DownloadPart part = (DownloadPart) (segments.get(i));
            overallProgress += (part.percent / (segmentCount));
        }
        // Part shares are divided before they are summed. Where that division truncates, three
        // finished parts give 3 × 33 = 99, and 99 or more counts as finished.
        if (overallProgress >= 99) {
            return;
        }
        sendDownloadEvent(bckt,abIsBackground,true);
        progressShown = true;
        try{
            if (PlatformService2.isDesktop()) {

                // On desktop the thread only polls once a second until the sum reaches 99 or a
                // part fails; it updates nothing on screen.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (true) {
                                int tempPercent = 0;
                                boolean hasError = false;
                                for (int i = 0; i < segmentCount; i++) {
                                    DownloadPart part = (DownloadPart) (segments.get(i));
                                    tempPercent += (part.percent / (segmentCount));
                                    if (part.status == 4 || part.status == 3) {
                                        hasError = true;
                                    }
                                }
                                if (tempPercent >= 99 || hasError) {
                                    break;
                                }
                                PlatformService2.sleepThread(1000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            } else if (PlatformService2.isAndroid()) {
                // Shown on the calling thread; later progress values reach the dialog through
                // runOnMainThread.
                ProgressDialog.showProgressBar();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Every second, pushes the summed percent to the dialog and stops at
                            // 99 or when any part has status 3 or 4. It does not hide the dialog;
                            // downloadFile does that through hideProgressBar.
                            while (true) {
                                int tempPercent = 0;
                                boolean hasError = false;
                                for (int i = 0; i < segmentCount; i++) {
                                    DownloadPart part = (DownloadPart) (segments.get(i));
                                    tempPercent += (part.percent / (segmentCount));
                                    if (part.status == 4 || part.status == 3) {
                                        hasError = true;
                                    }

                                }
                                final int percent = tempPercent;
                                Utility2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressDialog.getInstance().setProgress(percent);
                                    }
                                });
                                Logger.log("Setting progress of AAndroid progress dialog " + tempPercent);
                                if (tempPercent >= 99 || hasError) {
                                    break;
                                }
                                PlatformService2.sleepThread(1000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Called by downloadFile before the part threads start. The segments parameter shadows the
     * field, so the polling threads read this list while reading segmentCount from the field.
     */
    public final void startProgressDisplay(String bckt, boolean abIsBackground, ObjectList segments, long segmentSize) {

        if (abIsBackground) {
            return;
        }

        if (progressShown) {
            return;
        }

        //Check if everything is already downloaded
        int overallProgress = 0;
        for (int i = 0; i < segmentCount; i++) {
            DownloadPart part = (DownloadPart) (segments.get(i));
            overallProgress += (part.percent / (segmentCount));
        }
        if (overallProgress >= 99) {
            return;
        }

        // progressShown is set after the event is sent, so later calls return early until
        // hideProgressBar clears it.
        sendDownloadEvent(bckt,abIsBackground,false);
        progressShown = true;
        try {
            if (PlatformService2.isDesktop()) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (true) {
                                int tempPercent = 0;
                                boolean hasError = false;
                                for (int i = 0; i < segmentCount; i++) {
                                    DownloadPart part = (DownloadPart) (segments.get(i));
                                    tempPercent += (part.percent / (segmentCount));
                                    if (part.status == 4 || part.status == 3) {
                                        hasError = true;
                                    }
                                }
                                if (tempPercent >= 99 || hasError) {
                                    break;
                                }
                                PlatformService2.sleepThread(1000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            } else if (PlatformService2.isAndroid()) {
                ProgressDialog.showProgressBar();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Polls the same way as in updateProgress: every second the summed
                            // percent goes to the dialog on the main thread, and the loop stops at
                            // 99 or on status 3 or 4.
                            while (true) {
                                int tempPercent = 0;
                                boolean hasError = false;
                                for (int i = 0; i < segmentCount; i++) {
                                    DownloadPart part = (DownloadPart) (segments.get(i));
                                    tempPercent += (part.percent / (segmentCount));

                                    if (part.status == 4 || part.status == 3) {
                                        hasError = true;
                                    }

                                }
                                final int percent = tempPercent;
                                Utility2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressDialog.getInstance().setProgress(percent);
                                    }
                                });
                                if(!GameController.isDebugMode())
                                    System.out.println("[ABM-E][CLD] Setting progress of AAndroid progress dialog " + tempPercent);

                                if (tempPercent >= 99 || hasError) {
                                    break;
                                }
                                PlatformService2.sleepThread(1000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
