/*
 * Moves the app's SharedPreferences XML files to and from a cloud-sync zip archive. For upload,
 * createUploadZip flushes the chosen prefs files, then zipSharedPrefs writes them flat into one
 * archive, swapping in temporary copies with configured keys stripped. For restore,
 * runCloudSyncRestore first captures the local values named in retainedValues. It then extracts
 * the filtered archive into a staging directory, merges those values back into the staged XML with
 * rewriteXmlFiles, deletes the synced local files and hands the staged data to SharedPrefsManager,
 * recording progress at each stage. The static includeFiles and excludeFiles lists choose which
 * files the restore, delete and backup paths touch, while upload reads its own filter strings from
 * the non-cloud preferences file.
 */
package app.cloudsync;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;
import com.google.common.xml.XmlEscapers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import app.common.KeyValueMap;
import app.core2.MathUtils2;
import app.util.Utility2;
import com.taltavik.riextensions.GameContext;

/**
 * All members are static, so the class serves as a holder of sync helpers and of the filter state
 * shared between them.
 */
public abstract class AnalyticsLogger {

    public static String CLOUD_SYNC_URL = "https://cloudsync.example/cloudSync/index.php";

    /**
     * File names read by filterFiles and filterNames, where a first element of "all" selects the
     * include-everything mode. It must be set and non-empty before backupSharedPrefs,
     * deleteNonCloudFiles or runCloudSyncRestore run, because get(0) is called on it.
     */
    public static ArrayList includeFiles;

    /**
     * Partner list to includeFiles with the same precondition. A first element of "all" switches
     * the filters to keep only names listed in includeFiles.
     */
    public static ArrayList excludeFiles;

    // file name -> set of keys whose local values are kept over the restored ones
    public static KeyValueMap retainedValues;

    /**
     * Fills prefsValuesMap with every child's "name" attribute and text (non-string children keep
     * their element so their type and value survive), then applies eventParams
     * on top. A child that fails to read is skipped. A null root leaves the map untouched, and
     * overrides are not applied in that case.
     */
    public static void mergeXmlElement(XmlReader.Element prefsRoot, Map prefsValuesMap, KeyValueMap eventParams) {

        if (prefsRoot == null) {
            return;
        }

        //read all the existing values
        for (int i = 0; i < prefsRoot.getChildCount(); i++) {
            try {
                XmlReader.Element stringElement = prefsRoot.getChild(i);
                String key = stringElement.getAttribute("name");
                // Elements other than <string> are stored whole, not as text, so writeXmlMap can
                // hand them to writeXmlElement and write them back with their tag and attributes;
                // for example an int entry keeps its value attribute instead of collapsing to a
                // string.
                Object value = stringElement.getName().equals("string") ? stringElement.getText() : stringElement;
                prefsValuesMap.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //rewrite or add any values
        Object[] keysArray = eventParams.keys();
        // eventParams is dereferenced here without a check, so callers must pass a map;
        // rewriteXmlFiles supplies the per-file map that retainOldValues built.
        for (int i = 0; i < keysArray.length; i++) {
            String key = (String) keysArray[i];
            // Values must be Strings or null; retainOldValues fills this map with the results of
            // preference lookups that use a null default.
            String value = (String) eventParams.get(key);

            //a null value removes the key
            if (value == null) {
                // A retained key whose local lookup produced null therefore disappears from the
                // merged file, and the restored value for that key is dropped along with it.
                prefsValuesMap.remove(key);
            } else {
                prefsValuesMap.put(key, value);
            }
        }
    }


    /**
     * Extracts a zip into destDirectory and reports the outcome as a string instead of throwing:
     * "success", or "unzip_" followed by the exception message, which can read "unzip_null" when
     * the exception has no message. runCloudSyncRestore checks for the exact string "success".
     */
    public static String unzip(String zipFilePath, String destDirectory, ArrayList unpackFiles) {
        // unpackFiles is a list of filenames to extract from zip, e.g ['config.txt','user.xml']. null or "all" extracts every file
        int BUFFER_SIZE = 4096;

        try {
            // if destination directory does not exist, create it
            if (!destDirectory.endsWith(File.separator)) {
                // The trailing separator is needed because entry names are appended by plain
                // string concatenation below.
                destDirectory += File.separator;
            }
            File destDirFile = new File(destDirectory);
            if (!destDirFile.isDirectory()) {
                destDirFile.mkdirs();
            }


            // Canonical paths resolve ".." segments and symbolic links, so the containment check
            // below compares real locations rather than the raw text of entry names.
            String canonicalDestDir = destDirFile.getCanonicalPath();
            // Ending the prefix with a separator stops a sibling such as "/data/dest2" from
            // passing as inside "/data/dest".
            String canonicalDestPrefix = canonicalDestDir.endsWith(File.separator) ? canonicalDestDir : canonicalDestDir + File.separator;

            ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath), BUFFER_SIZE));
            try {
                ZipEntry entry = zipIn.getNextEntry();

                // iterates over entries in the zip file
                while (entry != null) {

                    String filePath = destDirectory + entry.getName();
                    File newFile = new File(filePath);

                    String canonicalEntryPath = newFile.getCanonicalPath();
                    // An entry named "../x.xml" resolves to the parent of the destination, fails
                    // both tests, and the thrown IOException ends the whole extraction with an
                    // "unzip_zip entry is outside..." result; files extracted before it stay on
                    // disk.
                    if (!canonicalEntryPath.equals(canonicalDestDir) && !canonicalEntryPath.startsWith(canonicalDestPrefix)) {
                        throw new IOException("zip entry is outside of the target directory: " + entry.getName());
                    }

                    //for entry file of type folder, create folder and continue to next entry
                    if (entry.isDirectory()) {
                        if (!newFile.isDirectory()) {
                            newFile.mkdirs();
                        }
                        entry = zipIn.getNextEntry();
                        continue;
                    }

                    //for entry file of type file, make parent folder if required
                    File parentDir = newFile.getParentFile();
                    // Parent folders are created before the name filter runs, so even a skipped
                    // entry can leave an empty folder behind.
                    if (parentDir != null && !parentDir.isDirectory()) {
                        parentDir.mkdirs();
                    }

                    //if unpackFiles value is null, extract all files, else extract only the files that match the filename in the array
                    if ((unpackFiles != null && !unpackFiles.contains("all") && !unpackFiles.contains((newFile.getName())))) {
                        log("skipping file while unzipping: " + newFile.getName());
                        entry = zipIn.getNextEntry();
                        continue;
                    }

                    //extract file
                    FileOutputStream fileOutputStream = new FileOutputStream(newFile, false);
                    BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream, BUFFER_SIZE);

                    byte[] bytesIn = new byte[BUFFER_SIZE];
                    int read = 0;
                    try {
                        while ((read = zipIn.read(bytesIn, 0, BUFFER_SIZE)) != -1) {
                            bos.write(bytesIn, 0, read);
                        }
                        zipIn.closeEntry();
                    } finally {
                        bos.flush();
                        bos.close();
                    }
                    entry = zipIn.getNextEntry();
                }
            } finally {
                zipIn.close();
            }

            return "success";
        } catch (Exception e) {
            e.printStackTrace();
            return "unzip_" + e.getMessage();
        }
    }

    /**
     * Extracts the whole zip into a shared_prefs_temp folder under the app data directory and
     * copies the text of the "RI_UUID" string entry of one named prefs file into slot 0 of the
     * caller's array. It returns true when the zip does not exist (slot untouched) or when parsing
     * completes, and false when anything throws. Callers must pass an array of length one or more,
     * and should preset slot 0 to null to tell a missing id apart.
     */
    public static boolean unzipPrefsAndGetInstallId(File zipFile, String[] return_installation_id) {
        debugLog("unzipPrefsAndGetInstallID start", AnalyticsLogger.class);
        // getDir("") returns an "app_" subdirectory of the app data directory, creating it if
        // needed; its parent is the data directory itself, a pattern several methods here repeat.
        File dataDir = ((Context) GameContext.activity).getDir("", Context.MODE_PRIVATE).getParentFile();
        if (!zipFile.exists()) {
            return true;
        }

        try {
            // The status string from unzip is not checked; a failed extraction shows up here only
            // if parsing the expected file then throws.
            unzip(zipFile.getPath(), dataDir.getPath() + "/shared_prefs_temp/", null);

            File file = ((Context) GameContext.activity).getDir("", Context.MODE_PRIVATE);
            String currentDir = file.getParentFile().getPath();
            FileHandle fileHandle = Gdx.files.getFileHandle(currentDir + "/shared_prefs_temp/com.taltavik.extension.xml", Files.FileType.Absolute);
            XmlReader xmlReader = new XmlReader();
            XmlReader.Element root = xmlReader.parse(fileHandle);

            //loop through all 'string' nodes and pick the installation id
            for (int i = 0; i < root.getChildCount(); i++) {
                XmlReader.Element stringElement = root.getChild(i);
                String key = stringElement.getAttribute("name");
                if (key.equals("RI_UUID")) {
                    return_installation_id[0] = (stringElement.getText());
                    // Only the first matching entry is used.
                    break;
                }
            }

            if (return_installation_id[0] == null) {
                debugLog("not found installation_id in prefs", AnalyticsLogger.class);
            } else {
                debugLog("return_installation_id[0] " + return_installation_id[0], AnalyticsLogger.class);
            }

        } catch (Exception e) {
            debugLog("exception occurred during unzip", AnalyticsLogger.class);
            e.printStackTrace();
            return false;
        }

        debugLog("unzipPrefsAndGetInstallID done", AnalyticsLogger.class);
        return true;
    }

    /**
     * Writes the map as an Android SharedPreferences-style XML file, with every text value stored as
     * a <string> element and every kept element written back as it was read. A null value is
     * written as an empty string. Entry order follows the map's
     * own iteration order.
     */
    public static void writeXmlMap(FileWriter fileWriter, XmlWriter xmlWriter, Map prefs) throws IOException {
        // The declaration is written straight to the FileWriter before XmlWriter emits anything,
        // so it lands at the start of the file; reversing these steps would put it after the root
        // tag.
        fileWriter.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>" + "\n");
        xmlWriter.element("map");
        Set entrySet = prefs.entrySet();
        for (Object o : entrySet) {
            Map.Entry<String, Object> entry = (Map.Entry) o;
            if (entry.getValue() instanceof XmlReader.Element) {
                writeXmlElement(xmlWriter, (XmlReader.Element) entry.getValue());
                continue;
            }
            // A non-null value that is neither an element nor a String fails this cast with a
            // ClassCastException.
            String value = entry.getValue() == null ? "" : (String) entry.getValue();
            xmlWriter.element("string")
                    .attribute("name", entry.getKey())
                    .text(XmlEscapers.xmlContentEscaper().escape(value))
                    .pop();
        }
        // XmlWriter.close() pops every still-open element, here the map root, and closes the
        // underlying writer, so the file is complete only after this call and callers need not
        // close the FileWriter themselves.
        xmlWriter.close();
    }

    /**
     * Rebuilds an element read by XmlReader depth-first: it writes the tag, then escaped
     * attributes, then escaped text, then each child in order, and pops the tag last.
     * getAttributes() can be null for an element with no attributes, hence the check.
     */
    private static void writeXmlElement(XmlWriter xmlWriter, XmlReader.Element element) throws IOException {
        xmlWriter.element(element.getName());
        ObjectMap<String, String> attributes = element.getAttributes();
        if (attributes != null) {
            for (ObjectMap.Entry<String, String> attribute : attributes) {
                xmlWriter.attribute(attribute.key, XmlEscapers.xmlAttributeEscaper().escape(attribute.value));
            }
        }
        if (element.getText() != null) {
            xmlWriter.text(XmlEscapers.xmlContentEscaper().escape(element.getText()));
        }
        for (int i = 0; i < element.getChildCount(); i++) {
            writeXmlElement(xmlWriter, element.getChild(i));
        }
        xmlWriter.pop();
    }

    //this method is used during cloud sync upload
    public static void zipSharedPrefs(ArrayList sharedPrefsFiles, String destinationZip, Context context) throws IOException {
        byte[] buffer = new byte[4096];

        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(destinationZip));

        try {
            // Load the filtering rules from SharedPreferences
            JSONObject filteringJson = new JSONObject(Utility2.getPrefStringFor("com.taltavik.non_cloud_prefs", "keysToExcludeWhileUploading", "{}", context));
            KeyValueMap filteringKeys = new KeyValueMap();
            filteringKeys = parseExcludedKeys(filteringJson, filteringKeys);

            for (int i = 0; i < sharedPrefsFiles.size(); i++) {
                File currentFile = (File) sharedPrefsFiles.get(i);
                if (currentFile.isDirectory()) {
                    continue;
                }

                // Check if this file needs to be filtered
                if (filteringKeys.containsKey(currentFile.getName())) {
                    // Get the keys to exclude from this file
                    HashSet keysToExclude = (HashSet) filteringKeys.get(currentFile.getName());

                    // Use a copy of the file without the specified keys instead of the original
                    currentFile = copyFileExcludingKeys(currentFile, keysToExclude, context);
                }

                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(currentFile);

                    // Begin writing a new file to the zip stream
                    zos.putNextEntry(new ZipEntry(currentFile.getName()));

                    int length;

                    while ((length = fis.read(buffer)) != -1) {
                        zos.write(buffer, 0, length);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        fis.close();
                    }
                }

            }
            // This is the same folder copyFileExcludingKeys writes to. It is removed only after
            // the loop because the copies are read while zipping, and deleteDirectory removes only
            // its top-level files.
            File  tempFiles = new File(context.getDir("", Context.MODE_PRIVATE).getParentFile() + "/shared_pref_copy");
            deleteDirectory(tempFiles);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            zos.close();
        }
    }


    /**
     * Builds files/cloud_sync_upload.zip under the app data directory and returns a File for it.
     * The return is null only if an exception escapes zipSharedPrefs' own handling or the logging,
     * so a non-null result does not prove that every file was zipped.
     */
    public static File createUploadZip(Context context, String tag) {
        File zipFile = null;

        // Get the SharedPrefs directory
        File sharedPrefs = getSharedPrefsDir(context);

        // Retrieve include and exclude filters from SharedPreferences
        SharedPreferences prefs = context.getSharedPreferences("com.taltavik.non_cloud_prefs", Context.MODE_PRIVATE);
        // With the defaults "all" and "", split yields ["all"] and [""], so every file is kept;
        // the lone "" exclusion matches no real file name, and both lists are non-empty as
        // filterFiles requires.
        String filesToInclude = prefs.getString("filesToIncludeInZipForCloudSync", "all");
        String filesToExclude = prefs.getString("filesToExcludeInZipForCloudSync", "");

        // Split the include and exclude filters into arrays
        String[] includeArray = filesToInclude.split(",");
        // split(",") does not trim, so "a.xml, b.xml" yields " b.xml" with a leading space, which
        // then matches no file.
        String[] excludeArray = filesToExclude.split(",");

        // Filter files based on include and exclude filters
        ArrayList sharedPrefsFiles = filterFiles(sharedPrefs.listFiles(), new ArrayList<>(Arrays.asList(includeArray)), new ArrayList<>(Arrays.asList(excludeArray)));

        // Synchronize the SharedPreferences values
        for (int i = 0; i < sharedPrefsFiles.size(); i++) {
            String fileName = ((File) sharedPrefsFiles.get(i)).getName();
            if (fileName.endsWith(".xml")) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(fileName.replace(".xml", ""), Context.MODE_PRIVATE);
                // The edit carries no changes. commit() runs synchronously, so each prefs file has
                // been through a write pass before the zip reads it; the preferences name is the
                // file name with ".xml" removed.
                sharedPreferences.edit().commit();
            }
        }

        try {
            // Log message indicating the start of zip creation
            debugLog(tag + "zip start", AnalyticsLogger.class);

            File dataDir = context.getDir("", Context.MODE_PRIVATE).getParentFile();
            String uploadZipFilePath = dataDir.getPath() + "/files/cloud_sync_upload.zip";

            // Record the start time
            long start = System.currentTimeMillis();

            // Zip the SharedPreferences files
            zipSharedPrefs(sharedPrefsFiles, uploadZipFilePath, context);

            // Record the end time and calculate time taken
            long end = System.currentTimeMillis();
            long timeTaken = end - start;

            // Log message indicating the end of zip creation
            debugLog(tag + "zip end", AnalyticsLogger.class);
            debugLog(tag + "zip time :" + timeTaken, AnalyticsLogger.class);

            // Create a File object for the zip file
            zipFile = new File(uploadZipFilePath);

            // Log the size of the zip file in KB
            debugLog(tag + "zip size :" + zipFile.length() / 1024.0 + "  kb", AnalyticsLogger.class);

        } catch (Exception e) {
            // Print stack trace if an exception occurs
            e.printStackTrace();
        }

        return zipFile;
    }

    /**
     * Returns true when the line contains any key wrapped in double quotes, which is how a
     * SharedPreferences XML line carries its name attribute. For example, with {"coins"}, the line
     * <int name="coins" value="5" /> matches, while a key that only appears inside a longer quoted
     * name does not. An empty set always yields false.
     */
    public static boolean containsQuotedKey(HashSet keysToSkip, String line) {
        for (Object keyObj : keysToSkip) {
            String keyToSkip = (String) keyObj;
            if (line.contains("\"" + keyToSkip + "\"")) {  // Check if the line contains the key surrounded by quotes
                return true;
            }
        }
        return false;
    }

    /**
     * Non-recursive: only regular files inside are deleted, so if a subdirectory remains, the
     * final delete fails and leaves the directory in place. All failures are silent.
     */
    public static void deleteDirectory(File directory) {
        // Get all files in the directory
        File[] files = directory.listFiles();

        // Delete each file in the directory (if there are any files)
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }

        // Delete the directory after its files have been deleted
        directory.delete();
    }
    /**
     * Writes a line-filtered copy of the file to shared_pref_copy under the app data directory,
     * under the same name, and returns it, or returns null when the source does not exist.
     * Filtering works per line, dropping each line that containsQuotedKey matches, and line
     * endings are rewritten with newLine(). I/O errors are printed, and the copy is still
     * returned.
     */
    public static File copyFileExcludingKeys(File file, HashSet keysToExclude, Context context) {
        if (!file.exists()) {
            return null; // Handle case where file doesn't exist
        }

        File dataDir = context.getDir("", Context.MODE_PRIVATE).getParentFile();
        // Create a temporary directory for the copied file
        File tempDir = new File(dataDir + "/shared_pref_copy");
        if (!tempDir.exists()) {
            tempDir.mkdirs(); // Create the directory if it doesn't exist
        }

        File copiedFile = new File(dataDir + "/shared_pref_copy/" + file.getName());
        if (!copiedFile.exists()) {
            try {
                copiedFile.createNewFile(); // Create an empty file in the temporary directory
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        BufferedReader bis = null;
        BufferedWriter bos = null;
        try {
            bis = new BufferedReader(new FileReader(file));
            // FileWriter truncates, so a copy left by an earlier call is replaced rather than
            // appended to.
            bos = new BufferedWriter(new FileWriter(copiedFile));

            String line;
            while ((line = bis.readLine()) != null) {
                if (!containsQuotedKey(keysToExclude, line)) {
                    bos.write(line);
                    bos.newLine();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return copiedFile; // Return the copied file
    }

    public static void noOp() {

    }

    /**
     * Unlike deleteNonCloudFiles, this removes every top-level entry in shared_prefs, the
     * non-cloud prefs file included, and then the folder. A subdirectory that is not empty cannot
     * be deleted this way, and the folder delete then fails and is logged.
     */
    public static void deleteSharedPrefsFolder() {
        File sharedPrefsDir = getSharedPrefsDir(GameContext.getActivity());
        if (sharedPrefsDir.exists()) {
            // Delete each file within the directory
            File[] files = sharedPrefsDir.listFiles();
            for (File file : files) {
                file.delete();
            }
            // Delete the directory itself
            boolean deleted = sharedPrefsDir.delete();
            if (deleted) {
                debugLog("Shared Preferences folder deleted successfully.", AnalyticsLogger.class);
            } else {
                debugLog("Failed to delete Shared Preferences folder.", AnalyticsLogger.class);
            }
        } else {
            debugLog("Shared Preferences folder does not exist.", AnalyticsLogger.class);
        }
    }

    /**
     * Deletes depth-first and stops at the first failure, leaving later siblings in place. It also
     * returns false for a path that does not exist, because delete() fails there.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    boolean success = deleteRecursively(child);
                    if (!success) {
                        return false; // Exit if any deletion fails
                    }
                }
            }
        }
        return dir.delete(); // Delete the directory or file
    }

    public static void deleteNonCloudFiles() {
        File sharedPrefsDir = getSharedPrefsDir(GameContext.getActivity());
        // The filter result holds only top-level files of shared_prefs chosen by the static lists,
        // so this method inherits their non-empty precondition.
        File[] files = (File[]) filterFiles(sharedPrefsDir.listFiles(), AnalyticsLogger.includeFiles, AnalyticsLogger.excludeFiles).toArray(new File[]{});

        for (File file : files) {
            if (file.isFile()) {
                // The non-cloud prefs file is kept even when the filters select it, so the local
                // sync settings outlive a restore.
                if (file.getName().contains("com.taltavik.non_cloud_prefs")) {
                    continue;
                }
                boolean fileDeleted = file.delete();
                if (fileDeleted) {
                    debugLog("Deleted file: " + file.getName(), AnalyticsLogger.class);
                } else {
                    debugLog("Failed to delete file: " + file.getName(), AnalyticsLogger.class);
                }
            }
        }

        debugLog("All files deleted successfully.", AnalyticsLogger.class);
    }

    /**
     * Copies the filtered prefs files, plus the non-cloud prefs file, into a fresh
     * shared_prefs_backup folder beside shared_prefs. It returns "success", one of several fixed
     * failure strings, or the collected copy errors from backupFiles. Any earlier backup is fully
     * deleted first, so the folder never mixes old and new copies.
     */
    public static String backupSharedPrefs(Context context) {
        long startTime = System.currentTimeMillis();

        // getFilesDir().getParent() is the app data directory, so this is the same folder
        // getSharedPrefsDir returns.
        File sharedPrefsDir = new File(context.getFilesDir().getParent(), "shared_prefs");
        // Check if source directory exists
        if (!sharedPrefsDir.exists() || !sharedPrefsDir.isDirectory()) {
            return "shared_prefs not found";
        }

        // Remove any previous backup directory
        File sharedPrefsBackupDir = new File(context.getFilesDir().getParent(), "shared_prefs_backup");
        if (sharedPrefsBackupDir.exists()) {
            boolean done = deleteRecursively(sharedPrefsBackupDir);
            if (!done) {
                return "deleteDir failed";
            }
        }

        // Create destination directory
        boolean dirCreated = sharedPrefsBackupDir.mkdirs();
        if (!dirCreated) {
            return "mkdirs failed";
        }

        ArrayList files = filterFiles(sharedPrefsDir.listFiles(), AnalyticsLogger.includeFiles, AnalyticsLogger.excludeFiles);
        File nonCloudPrefs = new File(context.getFilesDir().getParent() + "/shared_prefs", "com.taltavik.non_cloud_prefs.xml");
        if(nonCloudPrefs.exists())
            files.add(nonCloudPrefs);
        String copyResult = backupFiles(sharedPrefsDir, sharedPrefsBackupDir, files);

        long timeTaken = System.currentTimeMillis() - startTime;
        debugLog("ms duplicateSharedPrefsBackup  :: " + timeTaken, AnalyticsLogger.class);

        return copyResult;
    }

    /**
     * Copies each File in fileNames into destDir under its own name. Entries that are missing or
     * are not regular files are skipped without an error. The result is "success" only when every
     * attempted copy succeeds; otherwise it is the failure messages joined by newlines, with the
     * trailing newline trimmed, for example "A\nB" for two failures.
     */
    public static String backupFiles(File sourceDir, File destDir, List fileNames) {
        if (!destDir.exists()) {
            boolean dirCreated = destDir.mkdirs();
            if (!dirCreated) {
                return "Failed to create destination directory.";
            }
        }

        StringBuilder errorMessage = new StringBuilder();
        Iterator sourceFiles = fileNames.iterator();

        while (sourceFiles.hasNext()) {
            File sourceFile = (File) sourceFiles.next();
            File destFile = new File(destDir, sourceFile.getName());

            // Check if source file exists and is a regular file
            if (sourceFile.exists() && sourceFile.isFile()) {
                // Create destination directory if needed
                destFile.getParentFile().mkdirs();

                // Copy file using streams
                String result = copyFile(sourceFile, destFile);

                if (!result.equals("success")) {
                    errorMessage.append(result);
                    errorMessage.append("\n");
                } else {
                    debugLog("backup success " + destFile.getName(), AnalyticsLogger.class);
                }
            }
        }

        // Return error message or success status
        return errorMessage.length() != 0 ? errorMessage.toString().trim() : "success";
    }

    /**
     * Overwrites destFile with sourceFile's bytes and returns "success" or an error string rather
     * than throwing. Because a return inside finally wins, a failure to close the input stream is
     * reported instead of an earlier read or write error.
     */
    public static String copyFile(File sourceFile, File destFile) {
        String result = "success";

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(destFile);

            byte[] buffer = new byte[1024];
            int length;

            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            result = "Error copying file: " + sourceFile.getName() + " -> " + e.getMessage();
        } finally {
            // Close streams in finally block to ensure they are closed even if an exception occurs;
            // a failed close is reported instead of any other outcome
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    return "Error closing input stream for file: " + sourceFile.getName() + " -> " + e.getMessage();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    return "Error closing output stream for file: " + destFile.getName() + " -> " + e.getMessage();
                }
            }
        }

        return result;
    }

    /**
     * Parses the stream as a DOM document and returns the text of the first <string> element whose
     * name attribute equals keyName. Other element types such as int or boolean are not searched.
     * It returns null on a parse or I/O error or when no element matches, and the stream is left
     * open for the caller to close.
     */
    public static String readXmlStringValue(InputStream inputStream, String keyName) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(inputStream);
            // normalize() merges adjacent text nodes, so getTextContent returns the value in one
            // piece.
            document.getDocumentElement().normalize();
            NodeList nodeList = document.getElementsByTagName("string");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element) nodeList.item(i);
                String name = element.getAttribute("name");
                if (name.equals(keyName)) {
                    return element.getTextContent();
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    //filters a list of files based on include and exclude filters. Currently work only on top level files
    public static ArrayList filterFiles(File[] files, ArrayList includeFiles, ArrayList excludeFiles) {
        boolean includeAll = ((String) includeFiles.get(0)).equals("all");
        boolean excludeAll = ((String) excludeFiles.get(0)).equals("all");

        ArrayList fileList = new ArrayList();

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String fileName = file.getName();
            if (includeAll) {
                if (excludeFiles.contains(fileName)) {
                    continue;
                }
                fileList.add(file);
            } else if (excludeAll) {
                if (!includeFiles.contains(fileName)) {
                    continue;
                }
                fileList.add(file);
            }
        }

        return fileList;
    }

    //filters a list of string based on include and exclude filters. Currently work only on top level files
    public static ArrayList filterNames(ArrayList stringNames, ArrayList includeFiles, ArrayList excludeFiles) {
        boolean includeAll = ((String) includeFiles.get(0)).equals("all");
        boolean excludeAll = ((String) excludeFiles.get(0)).equals("all");

        ArrayList fileList = new ArrayList();

        for (int i = 0; i < stringNames.size(); i++) {
            String name = (String) stringNames.get(i);
            if (includeAll) {
                if (excludeFiles.contains(name)) {
                    continue;
                }
                fileList.add(name);
            } else if (excludeAll) {
                if (!includeFiles.contains(name)) {
                    continue;
                }
                fileList.add(name);
            }
        }

        return fileList;
    }

    /**
     * Returns a Collection of scope URIs.
     *
     * @return a Collection of access scopes
     */
    public static Collection getScopes() {

        Collection<String> scopes = new ArrayList<>();
        scopes.add("http://127.0.0.1/auth/user.birthday.read");
        scopes.add("http://127.0.0.1/auth/user.gender.read");
        scopes.add("http://127.0.0.1/auth/userinfo.profile");
        return scopes;
    }

    /**
     * Context.getDataDir() exists only from Android API level 24. It names the same folder that
     * the other methods reach through getDir("").getParentFile().
     */
    public static File getSharedPrefsDir(Context context) {
        return new File(context.getDataDir(), "shared_prefs");
    }

    /**
     * Works like readXmlStringValue but reads a path directly. The sentinel "File not found" marks
     * a missing file, so callers can tell it apart from the null returned on a parse error or a
     * missing key.
     */
    public static String readXmlValueFromFile(String filePath, String keyName) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return "File not found";
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(file);
            document.getDocumentElement().normalize();
            NodeList nodeList = document.getElementsByTagName("string");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element) nodeList.item(i);
                String name = element.getAttribute("name");
                if (name.equals(keyName)) {
                    return element.getTextContent();
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the entry by its exact name, then delegates to readXmlStringValue; the
     * try-with-resources blocks close both the entry stream and the archive. It returns "XML file
     * not found in ZIP" when the entry is absent and null on an I/O error or a missing key.
     */
    public static String readXmlValueFromZip(String zipFilePath, String xmlFileName, String keyName) {
        try {
            try (ZipFile zipFile = new ZipFile(zipFilePath)) {
                ZipEntry entry = zipFile.getEntry(xmlFileName);
                if (entry != null) {
                    try (InputStream inputStream = zipFile.getInputStream(entry)) {
                        return readXmlStringValue(inputStream, keyName);
                    }
                } else {
                    return "XML file not found in ZIP";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every entry name, folders included, in the archive's own order. An unreadable
     * archive throws IOException, which runCloudSyncRestore catches. The header line is printed
     * whether or not debug logging is on.
     */
    public static ArrayList listZipEntries(File zipFilePath) throws IOException {
        ArrayList arrr = new ArrayList();
        Enumeration<? extends ZipEntry> entries = new ZipFile(zipFilePath).entries();
        System.out.println("Files in ZIP archive:");
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            arrr.add(entry.getName());
        }
        return arrr;
    }

    /**
     * Diagnostic only: once the first sync has finished, it reads a few values from two fixed
     * prefs file paths and passes them to debugLog, changing no state.
     */
    public static void peekDebugData(String checkPointName) {
        if(!CloudSyncManager.initialSyncDone){
            return;
        }

        String xmlFilePath = "/data/user/0/com.taltavik.cookingstarchef/shared_prefs/com.taltavik.CookingStarChef.xml";
        String extensionFilePath = "/data/user/0/com.taltavik.cookingstarchef/shared_prefs/com.taltavik.extension.xml";

        debugLog("peekDebugs peekDataFromXML " + checkPointName, AnalyticsLogger.class);

        String metaRestNumber = readXmlValueFromFile(xmlFilePath, "currentMetaRestaurant");
        // A null result from a missing key or a parse failure falls back to "1", which then builds
        // the next key name, for example "metaRestaurant1noOfWins".
        if (metaRestNumber == null) {
            metaRestNumber = "1";
        }
        debugLog("peekDebugs peekDataFromXML extracted from xml file: metaRest " + metaRestNumber, AnalyticsLogger.class);

        String noOfWins = readXmlValueFromFile(xmlFilePath, "metaRestaurant" + metaRestNumber + "noOfWins");
        if (noOfWins == null) {
            noOfWins = "1";
        }
        debugLog("peekDataFromXML extracted from xml file: noOfWins " + noOfWins, AnalyticsLogger.class);

        String launchCount = readXmlValueFromFile(extensionFilePath, "launchCount");
        debugLog("peekDataFromXML extracted from xml file: launchCount " + launchCount, AnalyticsLogger.class);

        String testCount = readXmlValueFromFile(extensionFilePath, "testCount");
        debugLog("peekDataFromXML extracted from xml file: testCount " + testCount, AnalyticsLogger.class);

        try {
            noOp();
        } catch (Exception e) {

        }
    }

    /**
     * Turns JSON such as {"user.xml":["token","id"]} into entries mapping "user.xml" to
     * HashSet{"token","id"}, with duplicate keys collapsing. It fills and returns the map passed
     * in. A value that is not an array is printed and skipped, and the remaining files are still
     * processed.
     */
    public static KeyValueMap parseExcludedKeys(JSONObject jsonData, KeyValueMap eventParams) {
        Iterator<String> keys = jsonData.keys();

        while (keys.hasNext()) {
            try {
                // Get the file name (key in the json)
                String fileName = keys.next();

                // Get the array of keys to be excluded for the current file
                JSONArray keysArray = jsonData.getJSONArray(fileName);

                // Use HashSet to store the keys
                HashSet hashSet = new HashSet();

                // Loop through the JSONArray and add each key to the HashSet
                for (int i = 0; i < keysArray.length(); i++) {
                    hashSet.add(keysArray.getString(i));
                }

                // Add the file-key pair to the keyMap
                eventParams.put(fileName, hashSet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return eventParams;
    }

    /**
     * For each file in retainedValues, reads the current local value of every listed key from the
     * preferences named by the file name minus ".xml", using a null default. It stores those
     * values as a KeyValueMap under the file name in eventParams. It has to run before the local
     * files are deleted or overwritten, since it reads live preferences.
     */
    public static void retainOldValues(KeyValueMap eventParams) {
        //eg in: {"extension.xml":{"loginToken","stack","battletoad"}}
        //op : sets the retained value in eventparams

        if (AnalyticsLogger.retainedValues == null) {
            return;
        }

        Object[] retainedValuesKeys = AnalyticsLogger.retainedValues.keys();
        for (int i = 0; i < retainedValuesKeys.length; i++) {
            String filename = (String) retainedValuesKeys[i];
            HashSet hashset = (HashSet) AnalyticsLogger.retainedValues.get(filename);
            Iterator it = hashset.iterator();
            KeyValueMap retainedSubValues = new KeyValueMap();             //collection of all values
            log("retaining old values for file: " + filename);

            while (it.hasNext()) {
                String key = (String) it.next();
                String value = Utility2.getPrefString(filename.replace(".xml", ""), key, null);
                retainedSubValues.put(key, value);
                log("-retaining old value key: " + key + ", values " + value);
            }
            eventParams.put(filename, retainedSubValues);
        }
    }

    /**
     * Prints only on a test device or while sync is paused, in the form "[CLD][AnalyticsLogger]
     * zip start, threadID: 12". The message is joined by string concatenation, so null prints as
     * "null".
     */
    public static void debugLog(Object message, Class caller) {
        boolean enableDebugLog = (GameContext.isTestDevice || CloudSyncManager.syncPaused);
        if (enableDebugLog) {
            String callerName = caller.getSimpleName();
            String logMessage = "[CLD][" + callerName + "] " + message + ", threadID: " + Thread.currentThread().getId();
            System.out.println(logMessage);
        }
    }

    /**
     * Same gate as debugLog, with "---" in place of a caller name.
     */
    public static void debugLogPlain(String message) {
        boolean enableDebugLog = (GameContext.isTestDevice || CloudSyncManager.syncPaused);
        if (enableDebugLog) {
            String logMessage = "[CLD][---] " + message + ", threadID: " + Thread.currentThread().getId();
            System.out.println(logMessage);
        }
    }

    /**
     * Shorthand for debugLog with this class as the caller.
     */
    public static void log(String message) {
        debugLog(message, AnalyticsLogger.class);
    }

    /**
     * Returns true only when every stage succeeds. Each stage that completes records a progress
     * entry, and the last one saves a report with the changed files and the ids. Every failure
     * returns false; the stop check comes before anything in shared_prefs is touched, while
     * failures after deleteNonCloudFiles occur with the local files already gone.
     */
    public static boolean runCloudSyncRestore(File restoreZip, JsonValue jsonResponse, SyncParams cloudQueryInfo) {
        boolean result = false;

        //keep old values if needed, CloudSync asked to
        KeyValueMap retainedValuesMap = new KeyValueMap();
        // Called first, while local preferences still hold their pre-restore values.
        retainOldValues(retainedValuesMap);

        //unzip
        debugLog("unzip start", AnalyticsLogger.class);
        long startTime = System.currentTimeMillis();
        // The app data directory, the common parent of shared_prefs and the staging folder.
        File userDir = GameContext.getActivity().getDir("", Context.MODE_PRIVATE).getParentFile();

        String unzipResult = "";

        try {
            ArrayList zipEntryNames = listZipEntries(restoreZip);
            // Applies the same static lists that deleteNonCloudFiles uses, so what is extracted
            // matches what gets deleted.
            ArrayList filteredList = filterNames(zipEntryNames, AnalyticsLogger.includeFiles, AnalyticsLogger.excludeFiles);

            // unzip reports failure through its return string rather than by throwing, which is
            // why the result is checked after the catch.
            unzipResult = unzip(restoreZip.getPath(), userDir.getPath() + "/shared_prefs_extracted/", filteredList);

        } catch (Exception ex) {
            debugLog("exception occurred during unzip", AnalyticsLogger.class);
            ex.printStackTrace();
            return false;
        }

        long FINISH_TIME = System.currentTimeMillis();
        long diffTime = FINISH_TIME - startTime;

        debugLog("unzip time :" + diffTime, AnalyticsLogger.class);
        debugLog("unzip result :" + unzipResult, AnalyticsLogger.class);

        if (!unzipResult.equals("success")) {
            return false;
        }
        CloudRestoreReport.setProgressEntry("progress", "unzipDone");

        // Add or replace keys
        try {
            // Merges the captured local values into the staged copies before they are loaded, so
            // retained keys override the cloud data.
            rewriteXmlFiles(retainedValuesMap);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        //parse
        debugLog("queryInfo.initialSync: " + cloudQueryInfo.initialSync, AnalyticsLogger.class);

        // The last exit point before destructive steps; up to here only the staging folder has
        // been written.
        if (CloudSyncManager.shouldStopSync(cloudQueryInfo)) {
            debugLog("SplashViewTimeExpired!!, stopping Cloud Sync", AnalyticsLogger.class);
            result = false;
            return result;
        }

        CloudSyncManager.restarting = true;

        CloudSyncManager.haltOnPauseUpload = true;

        //writeToPreferences
        debugLog("DELETING STORAGE..", AnalyticsLogger.class);
        //deletes the synced prefs files, keeping the non-cloud prefs
        deleteNonCloudFiles();
        CloudRestoreReport.setProgressEntry("progress", "deleteSharedPrefs");

        Map newXmlValue = SharedPrefsManager.loadXmlSettings(userDir.getPath() + "/shared_prefs_extracted");

        debugLog("parseXMLFiles done", AnalyticsLogger.class);

        // Two random numbers are joined as text; if the calls return 57 and 903, the id is
        // "57903".
        String integrityCheckID = "" + MathUtils2.randomRange(1, 1000) + MathUtils2.randomRange(1, 1000);

        Map writeToPrefsResult = null;
        try {
            writeToPrefsResult = SharedPrefsManager.saveToPreferences(GameContext.getActivity(), newXmlValue, integrityCheckID);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        peekDebugData("afterWriteToSharedPreferences");

        String writeXmlStatus = (String) writeToPrefsResult.get("status");
        // A missing status becomes "---" so the comparison below cannot throw and counts as a
        // failure.
        if (writeXmlStatus == null) {
            writeXmlStatus = "---";
        }

        debugLog("SharedPrefsWriter status: " + writeToPrefsResult, AnalyticsLogger.class);
        if (!writeXmlStatus.equals("success")) {
            result = false;
            return result;
        }
        CloudRestoreReport.setProgressEntry("progress", "writeDataDoneXML");

        //copyOverNonXMLFiles
        String status = SharedPrefsManager.copyNonXmlFiles(userDir.getPath() + "/shared_prefs_extracted", userDir.getPath() + "/shared_prefs");
        debugLog("copyOverNonXMLFiles status: " + status, AnalyticsLogger.class);
        if (!status.equals("success")) {
            result = false;
            return result;
        }

        CloudRestoreReport.setProgressEntry("progress", "writeDataDoneNonXML");

        //writeReportData
        ArrayList filesChanged = (ArrayList) writeToPrefsResult.get("fileNamesToCheckIntegrity");
        String newInstallationID = jsonResponse.getString("installation_id");
        HashMap csvBuilder = new HashMap();
        csvBuilder.put("filesChanged", filesChanged.toString());
        csvBuilder.put("integrityCheckID", integrityCheckID);
        csvBuilder.put("backupInstallationID", "" + Utility2.getUuid());
        csvBuilder.put("newInstallationID", "" + newInstallationID);
        csvBuilder.put("progress", "restarting");
        CloudRestoreReport.saveProgressReport(csvBuilder);

        peekDebugData("beforeAutoRestart");

        result = true;

        return result;
    }

    /**
     * For each file named in retainedValues whose staged copy exists under shared_prefs_extracted,
     * parses it, merges in that file's captured values through mergeXmlElement, and rewrites it in
     * place. Files with no staged copy are skipped.
     */
    public static void rewriteXmlFiles(KeyValueMap eventParams) throws IOException {
        if (AnalyticsLogger.retainedValues == null) {
            return;
        }
        // Iterate over the files that have retained values and rewrite each extracted file
        Object[] keysArray = AnalyticsLogger.retainedValues.keys();
        for (int i = 0; i < keysArray.length; i++) {
            String key = (String) keysArray[i];

            File file = ((Context) GameContext.activity).getDir("", Context.MODE_PRIVATE);
            File dataDir = file.getParentFile();
            String filePath = dataDir.getPath() + "/shared_prefs_extracted/" + key;
            FileHandle xmlFileHandle = Gdx.files.getFileHandle(filePath, Files.FileType.Absolute);
            // Ensure the file exists before trying to modify it
            if (xmlFileHandle == null || !xmlFileHandle.exists()) {
                continue;
            }

            XmlReader xmlReader = new XmlReader();
            XmlReader.Element root = xmlReader.parse(xmlFileHandle);

            // The writer is opened only after parsing because FileWriter truncates the file;
            // opening it earlier would leave the parser an empty file.
            FileWriter fileWriter = new FileWriter(filePath);
            XmlWriter xmlWriter = new XmlWriter(fileWriter);

            // A HashMap does not keep the file's original entry order, so the rewritten file may
            // list entries differently; SharedPreferences reads entries by name, not position.
            Map originalXmlValue = new HashMap();
            mergeXmlElement(root, originalXmlValue, (KeyValueMap) eventParams.get(key));

            writeXmlMap(fileWriter, xmlWriter, originalXmlValue);
        }
    }
}
