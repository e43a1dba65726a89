/*
 * Tracks a cloud data restore across app restarts and decides at startup whether to proceed or
 * roll back. The state is kept in a key=value progress file under the files folder of the app data
 * directory. setProgressEntry and writeProgressReport merge keys into that file,
 * readProgressReport parses it, and deleteProgressReport removes it. verifyIntegrityAfterRestore
 * reads the "progress" entry and returns "continue", "return" or "restart". When a check fails it
 * calls restoreFromBackup, which reloads preferences from the shared_prefs_backup folder and sets
 * progress to "restartingAfterBackup", so the next check deletes the report and returns "return".
 */
package app.cloudsync;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltavik.riextensions.GameContext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.Utility2;

public abstract class CloudRestoreReport
{

    /**
     * Sets one key by read-modify-write: the whole report is read, the key is set (replacing any
     * earlier value), and the map goes to writeProgressReport, which reads the file again and
     * merges before rewriting. Keys are never removed this way; only deleteProgressReport clears
     * them.
     */
    public static void setProgressEntry (String key, String mValue)
    {
        Map map = CloudRestoreReport.readProgressReport(GameContext.getActivity());
        map.put(key, mValue);
        CloudRestoreReport.saveProgressReport(map);
    }


    public static void saveProgressReport(Map well)
    {
        writeProgressReport(well, GameContext.getActivity());
    }



    /**
     * Merges map over the report on disk and rewrites the whole file, one key=value per line, so
     * keys absent from map keep their stored values. Line order follows HashMap iteration, not
     * insertion order. An IOException is printed and swallowed, and the timing is logged either
     * way.
     */
    public static void writeProgressReport (Map map, Context context)
    {

        long timeStart = System.currentTimeMillis();
        // Get the application's private file directory
        String filesDir = context.getApplicationInfo().dataDir;

        // Specify the path and filename of the file to store the progress report
        String fileName = "CloudRestoreProgressReport.txt";
        // This must be the same path that readProgressReport and deleteProgressReport build, or
        // they will not see the same report.
        File file = new File(filesDir + "/files/" + fileName);

        try {
            // Read existing progress report (if it exists)
            java.util.Map<String, String> existingProgress = CloudRestoreReport.readProgressReport(context);

            // putAll lets the new entries override stored ones; the FileWriter below does not
            // append, so this merged map becomes the file's complete new contents.
            existingProgress.putAll(map);

            // Write updated progress report to file
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                for (java.util.Map.Entry<String, String> entry : existingProgress.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    writer.write(key + "=" + value);
                    writer.newLine();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        long timeEnd = System.currentTimeMillis();
        AnalyticsLogger.debugLog("ms addToProgressReport "+map + " :: "+(timeEnd - timeStart) ,AnalyticsLogger.class);

        // Debug hook: when CloudSyncManager.delayTimeDebug is positive, every write is followed by
        // a sleep of that many milliseconds; a value of 500, for example, stalls each progress
        // update by half a second.
        if (CloudSyncManager.delayTimeDebug > 0)
        {
            int milis = CloudSyncManager.delayTimeDebug;
            AnalyticsLogger.debugLog("force delay.. "+milis+" ms",CloudRestoreReport.class );
            Utility2.sleepMillis(milis);
        }

    }


    /**
     * Deletes children depth-first before the directory itself, because File.delete fails on a
     * non-empty directory. The result reflects only the final delete of file, not the children,
     * and a path that does not exist returns false.
     */
    public static boolean deleteRecursively (File file)
    {
        if (file.isDirectory())
        {
            for (File child : file.listFiles())
            {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * Returns false when no report exists, so false here does not by itself mean an error.
     */
    public static boolean deleteProgressReport()
    {
        // Get the application's private file directory
        String filesDir = GameContext.getActivity().getApplicationInfo().dataDir;

        // Specify the path and filename of the file to store the progress report
        String fileName = "CloudRestoreProgressReport.txt";
        File file = new File(filesDir + "/files/" + fileName);

        return file.delete();
    }

    /**
     * Parses the report into a new HashMap. A missing file gives an empty map, which
     * verifyIntegrityAfterRestore treats as no restore in progress. On an IOException the entries
     * read so far are returned.
     */
    public static Map readProgressReport(Context context)
    {
        // Get the application's private file directory
        String filesDir = context.getApplicationInfo().dataDir;

        // Specify the path and filename of the file to store the progress report
        String fileName = "CloudRestoreProgressReport.txt";
        File file = new File(filesDir + "/files/" + fileName);

        java.util.Map<String, String> progressMap = new HashMap<>();

        // Read progress report from file
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Split each line into key and value
                    String[] parts = line.split("=", 2);
                    // The limit of 2 splits only at the first '=', so values may contain '=' but
                    // keys may not: "a=b=c" becomes key "a" with value "b=c". Lines with no '='
                    // are skipped.
                    if (parts.length == 2) {
                        String key = parts[0];
                        String value = parts[1];
                        progressMap.put(key, value);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return progressMap;
    }

    /**
     * Returns true only if every preferences file named in prefsList stores an "integrityCheckID"
     * equal to the expected number, stopping at the first mismatch. An empty list returns true.
     */
    public static boolean integrityCheckMatches(String prefsList, int expectedIntegrityCheckNumListStr)
    {
        ArrayList<String> prefs = Utility2.parseStringList(prefsList);
        for (int i = 0; i < prefs.size(); i++)
        {
            String path = prefs.get(i);
            SharedPreferences prefs1 = GameContext.getActivity()
                    .getSharedPreferences(path, 0); // 0 - for private mode
            // The ID is stored as a String, and a missing key reads as "-1". With the "-2" default
            // that verifyIntegrityAfterRestore uses when the report has no ID, a missing
            // preference key gives -1 != -2 and so fails.
            String integrityCheckIDStr = prefs1.getString("integrityCheckID", "-1");
            int integrityCheckIDNum = Integer.parseInt(integrityCheckIDStr);
            if (integrityCheckIDNum != expectedIntegrityCheckNumListStr)
                return false;
        }
        return true;
    }


    /**
     * Rolls preferences back to the backup copy. Progress is set to "failure" first, so if the
     * process dies part-way, the next verifyIntegrityAfterRestore sees "failure", falls into its
     * final branch and runs this rollback again.
     */
    public static void restoreFromBackup(Map progressReport)
    {
        setProgressEntry("progress", "failure");
        String backupInstallationId = (String) progressReport.get("backupInstallationID");
        CloudSync.cancelWorker("restoreBackUp");
        AnalyticsLogger.deleteSharedPrefsFolder();
        // getDir creates an app_-prefixed folder inside the app data directory, so its parent is
        // the data directory that holds shared_prefs and the backup folders.
        File appDataDir = GameContext.getActivity().getDir("", Context.MODE_PRIVATE);
        String mainAppDataDir = appDataDir.getParentFile().getPath();
        String backupFolder = mainAppDataDir+"/shared_prefs_backup";
        // XML preference files from the backup are loaded and written through SharedPrefsManager;
        // the installation ID recorded in the report is then stored as "uidFromServer" in a
        // separate preferences file.
        Map prefs = SharedPrefsManager.loadXmlSettings(backupFolder);
        HashMap writeStatus = SharedPrefsManager.saveToPreferences(GameContext.getActivity(), prefs, null);
        Utility2.putPrefString ("com.taltavik.non_cloud_prefs", "uidFromServer", backupInstallationId);
        AnalyticsLogger.debugLog("writeToSharedPreferences status "+writeStatus,CloudSyncManager.class );

        // copy the non-xml files too
        String source = mainAppDataDir+"/shared_prefs_backup";
        String dest = mainAppDataDir+"/shared_prefs";
        String status = SharedPrefsManager.copyNonXmlFiles(source, dest);
        AnalyticsLogger.debugLog("writeToSharedPreferences non-xml status "+status,CloudSyncManager.class );

        // Both temporary folders are removed only after both copies have run. The progress file
        // sits under files/, outside these folders, so the entry set below persists.
        boolean backupFolDocumentsDeleted = CloudRestoreReport.deleteRecursively(new File(GameContext.getActivity().getFilesDir().getParent(), "shared_prefs_backup"));
        AnalyticsLogger.debugLog("deleteDirectory shared_prefs_backup " + backupFolDocumentsDeleted, CloudSyncManager.class);

        boolean zipFolderDocumentsDeleted = CloudRestoreReport.deleteRecursively(new File(GameContext.getActivity().getFilesDir().getParent(), "shared_prefs_extracted"));
        AnalyticsLogger.debugLog("deleteDirectory shared_prefs_extracted " + zipFolderDocumentsDeleted, CloudSyncManager.class);

        // Marking "restartingAfterBackup" makes the next startup check delete the report instead
        // of rolling back again. The analytics event is queued for the next session.
        setProgressEntry("progress", "restartingAfterBackup");

        CloudSyncAnalytics.reportRestoredBackup(progressReport);
    }


    /**
     * Settles any restore left in progress. It returns "continue" when there is no report, when
     * progress is "start", or after a passing check; "return" once a rollback has finished; and
     * "restart" after triggering a rollback. A missing progress entry becomes "--", which, like
     * any other value not matched below, including "failure", falls to the rollback branch.
     */
    public static String verifyIntegrityAfterRestore ()
    {

        AnalyticsLogger.debugLog("verifyIntegrityOfDataAfterDataRestore", CloudSyncManager.class);

        java.util.Map progressReport = CloudRestoreReport.readProgressReport(GameContext.getActivity());
        AnalyticsLogger.debugLog("report "+progressReport, CloudSyncManager.class);

        if (progressReport.isEmpty())
        {
            return "continue";
        }

        // The event carries the report as it was read, before the match flags are added.
        CloudSyncAnalytics.reportCustomEvent("cloudSyncDataRestoreReportAfterAutoRestart", progressReport);

        String progress = (String)progressReport.get("progress");
        if (progress == null)
            progress = "--";

        // The rollback from the previous launch is complete, so the report is deleted, which keeps
        // this branch from running again, and the worker tagged "restartingAfterBackup" is
        // cancelled.
        if (progress.equals("restartingAfterBackup"))
        {
            boolean reportDeleted = CloudRestoreReport.deleteProgressReport();
            AnalyticsLogger.debugLog("deleteReport   "+reportDeleted, CloudSyncManager.class);
            CloudSync.cancelWorker("restartingAfterBackup");
            return "return";
        } else if (progress.equals("start"))
        {
            // A restore still at "start" keeps its report and proceeds without checks.
            return "continue";
        } else if (progress.equals("restarting") || progress.equals("success"))
        {
            // check the integrity IDs of the changed prefs and the installation ID; restore from backup if they differ
            String filesChanged = (String)progressReport.get("filesChanged");
            // For example, if filesChanged names two preference files and integrityCheckID is
            // "42", both files must hold "42" and newInstallationID must equal the current UUID;
            // otherwise the backup is restored.
            String integrityCheckIDStr = (String)progressReport.get("integrityCheckID");
            if (integrityCheckIDStr == null)
                integrityCheckIDStr = "-2";
            int integrityCheckIDInt = Integer.parseInt(integrityCheckIDStr);
            boolean integrityCheckIDMatches = CloudRestoreReport.integrityCheckMatches(filesChanged, integrityCheckIDInt);
            AnalyticsLogger.debugLog("integrityCheckIDMatches "+integrityCheckIDMatches, CloudSyncManager.class);

            String actualInstallationID = Utility2.getUuid();
            boolean installationIDMatches = ((String)progressReport.get("newInstallationID")).equals(actualInstallationID);
            AnalyticsLogger.debugLog("installationIDMatches "+installationIDMatches, CloudSyncManager.class);

            // These flags are added only to the in-memory map, not to the file. On the failure
            // path they reach analytics through restoreFromBackup.
            progressReport.put("filesMatch",integrityCheckIDMatches+"");
            progressReport.put("installationIDMatches",installationIDMatches+"");

            // if these match, lets delete backup and report and proceed
            if (integrityCheckIDMatches && installationIDMatches)
            {
                // "success" is written before cleanup, so if the app stops before the report is
                // deleted, the next launch reruns this check instead of rolling back.
                CloudRestoreReport.setProgressEntry("progress", "success");

                // delete backup folder
                boolean backupFolDeleted = CloudRestoreReport.deleteRecursively(new File(GameContext.getActivity().getFilesDir().getParent(), "shared_prefs_backup"));
                AnalyticsLogger.debugLog("deleteDirectory shared_prefs_backup " + backupFolDeleted, CloudSyncManager.class);

                boolean zipFolderDeleted = CloudRestoreReport.deleteRecursively(new File(GameContext.getActivity().getFilesDir().getParent(), "shared_prefs_extracted"));
                AnalyticsLogger.debugLog("deleteDirectory shared_prefs_extracted " + zipFolderDeleted, CloudSyncManager.class);

                boolean reportDeleted = CloudRestoreReport.deleteProgressReport();
                AnalyticsLogger.debugLog("deleteReport   "+reportDeleted, CloudSyncManager.class);

                return "continue";

            } else
            {
                // restore from backup
                CloudRestoreReport.restoreFromBackup(progressReport);
                return "restart";
            }
        } else
        {
            CloudRestoreReport.restoreFromBackup(progressReport);
            return "restart";
        }

    }

}
