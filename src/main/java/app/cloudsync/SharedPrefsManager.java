/*
 * Moves Android shared-preferences data between XML files in a folder and live SharedPreferences,
 * and copies the folder's other files. loadXmlSettings parses every XML file into a list of typed
 * SettingEntry values, asking getValueType for each element's type and readValue, with
 * readStringSet for sets, for its raw value, which stays a string for scalars. saveToPreferences
 * takes that map, rebuilds each named preferences file from scratch while holding the shared
 * static lock, optionally stamps an integrity id, and then attaches a change listener to each
 * written file. copyNonXmlFiles reports problems as returned message strings, while
 * loadXmlSettings throws.
 */
package app.cloudsync;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import app.core2.GameController;
import app.core2.NamedTask;

import static app.cloudsync.AnalyticsLogger.debugLog;

public abstract class SharedPrefsManager {

    /**
     * Held by saveToPreferences for the whole clear-and-rewrite of every file, so two saves
     * running on different threads cannot interleave their edits.
     */
    public static final Object lock = new Object();

    /**
     * Streams source into destination in 4096-byte chunks; read returns -1 only at end of stream,
     * so a short read just writes fewer bytes. Opening the output truncates any existing
     * destination, and try-with-resources closes both streams even when a read or write throws.
     */
    public static void copyFile(File source, File destination) throws IOException {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        }
    }

    /**
     * Returns "success" or a one-line error message instead of throwing. The first file that fails
     * to copy ends the loop, so files listed after it are not copied while earlier copies stay in
     * place. If listFiles returns null the loop is skipped and the result is still "success".
     */
    public static String copyNonXmlFiles(String sourcePath, String destinationPath) {
        File sourceFolder = new File(sourcePath);
        File destinationFolder = new File(destinationPath);


        // Check if source directory exists
        if (!sourceFolder.exists() || !sourceFolder.isDirectory()) {
            return "Source folder does not exist: " + sourcePath;
        }

        // Ensure destination directory exists or is created
        if (!destinationFolder.exists()) {
            // mkdirs also creates missing parent folders; since existence was checked just above,
            // false here means the folder could not be made.
            boolean success = destinationFolder.mkdirs();
            if (!success) {
                return "Failed to create destination folder: " + destinationPath;
            }
        }

        // Copy non-XML files from source to destination
        File[] files = sourceFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                // The suffix test is case-sensitive, so a file named "a.XML" is copied here
                // although loadXmlSettings, which lowercases names, treats it as XML.
                if (!file.getName().endsWith(".xml")) { // Skip .xml files
                    File destinationFile = new File(destinationFolder, file.getName());
                    try {
                        copyFile(file, destinationFile);
                    } catch (IOException e) {
                        return "Error copying file: " + file.getName() + " - " + e.getMessage();
                    }
                }
            }
        }

        return "success";
    }


    /**
     * One preference as read from XML; type is one of "int", "long", "float", "boolean",
     * "stringSet" or "string".
     */
    public static class SettingEntry {
        public String key;
        public String type;
        /**
         * Built by loadXmlSettings this is a String for every scalar type and a Set of strings for
         * "stringSet"; saveToPreferences also accepts Number or Boolean values here.
         */
        public Object value;

        public SettingEntry(String key, String type, Object value) {
            this.key = key;
            this.type = type;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }

        @Override
        public String toString() {
            // The value is printed unquoted, so a string and a number look alike, e.g. { key: "a",
            // type: "int", value: 5 }.
            return "{ key: \"" + key + "\", type: \"" + type + "\", value: " + value + " }";
        }
    }


    /**
     * Any unknown tag falls back to "string", so its text is later stored with putString.
     */
    public static String getValueType(Element element) {
        switch (element.getTagName()) {
            case "int":
                return "int";
            case "long":
                return "long";
            case "float":
                return "float";
            case "boolean":
                return "boolean";
            // The only tag whose type name differs from the tag; a "string" tag reaches the
            // default and still yields "string".
            case "set":
                return "stringSet";
            default:
                return "string";
        }
    }

    /**
     * getElementsByTagName matches "string" elements at any depth below element, not only direct
     * children. Duplicate texts collapse into one entry and document order is not kept; an element
     * with no string descendants gives an empty set.
     */
    public static Set<String> readStringSet(Element element) {
        Set<String> set = new HashSet<>();
        NodeList stringNodes = element.getElementsByTagName("string");
        for (int i = 0; i < stringNodes.getLength(); i++) {
            Node node = stringNodes.item(i);
            set.add(node.getTextContent());
        }
        return set;
    }

    /**
     * Prefers the value attribute over the element's text. Strings are returned exactly, keeping
     * surrounding spaces, while the other scalar types are trimmed but still returned as strings,
     * leaving number and boolean parsing to saveToPreferences; for example an int element with
     * value " 7 " yields "7".
     */
    public static Object readValue(Element element, String type) {
        if ("stringSet".equals(type)) {
            return readStringSet(element);
        } else {
            if ("string".equals(type)) {
                if (element.hasAttribute("value")) {
                    return element.getAttribute("value");
                } else {
                    return element.getTextContent();
                }
            } else {
                String value;
                if (element.hasAttribute("value")) {
                    value = element.getAttribute("value").trim();
                } else {
                    value = element.getTextContent().trim();
                }

                return value.isEmpty() ? "" : value;
            }
        }
    }

    /**
     * Keys are file names with extension, such as "prefs.xml". A folder that is missing or
     * unreadable gives an empty map; a file that fails to parse throws.
     */
    public static Map<String, List<SettingEntry>> loadXmlSettings(String folderPath) {
        Map<String, List<SettingEntry>> settings = new HashMap<>();
        File folder = new File(folderPath);
        // Matching ignores case, so "Prefs.XML" is loaded and keyed by that exact name.
        File[] xmlFiles = folder.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".xml");
            }
        });
        if (xmlFiles == null) {
            return settings;
        }

        // One malformed file aborts the load and its exception reaches the caller, so no partial
        // map is restored.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // Never load external entities
            dBuilder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            for (File xmlFile : xmlFiles) {
                Document doc = dBuilder.parse(xmlFile);
                doc.getDocumentElement().normalize();

                List<SettingEntry> entries = new ArrayList();
                // Only direct children of the root element become entries; anything nested inside
                // them is reached only through readValue.
                NodeList childNodes = doc.getDocumentElement().getChildNodes();

                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node childNode = childNodes.item(i);
                    // Node type 1 is ELEMENT_NODE, so whitespace text and comments between entries
                    // are skipped.
                    if (childNode.getNodeType() == 1) {
                        Element element = (Element) childNode;
                        String _name = element.getAttribute("name");
                        String type = getValueType(element);
                        Object value = readValue(element, type);
                        // getAttribute gives an empty string for a missing name, so unnamed
                        // elements are dropped. Repeated names are all kept in the list; when
                        // saved, the later one overwrites the earlier in the editor.
                        if (_name != null && !_name.isEmpty()) {
                            entries.add(new SettingEntry(_name, type, value));
                        }
                    }
                }

                settings.put(xmlFile.getName(), entries);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return settings;
    }


    /**
     * Returns a map whose "status" is "success" or "fail"; on success it also carries
     * "fileNamesToCheckIntegrity", the preference names that got the integrity id, which is empty
     * when integrityCheckId is null. Each key of map names a preferences file by its XML file
     * name.
     */
    public static HashMap saveToPreferences(Context context, Map<String,List<SettingEntry>> map, String integrityCheckId) {
        HashMap<String, Object> result = new HashMap<>();
        final ArrayList<String> fileNamesToCheckIntegrity = new ArrayList<>();
        ArrayList<SharedPreferences> prefList = new ArrayList<>();
        synchronized (lock) {

            for (String file : map.keySet()) {
                List<SettingEntry> list = map.get(file);
                // A null list skips the file and leaves its stored preferences untouched, while an
                // empty list still goes on and clears the file.
                if(list == null)
                {
                    debugLog("Warning: No data found for file: " + file, SharedPrefsManager.class);
                    continue;
                }
                if(list.isEmpty())
                {
                    debugLog("Warning: File has no valid entries: " + file, SharedPrefsManager.class);
                }
                // replace removes every ".xml" occurrence, not only the suffix; "prefs.xml"
                // becomes the preferences name "prefs".
                String fileName = file.replace(".xml", "");
                SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                debugLog("sharedPreferences " + sharedPreferences + " fileName " + fileName, SharedPrefsManager.class);
                prefList.add(sharedPreferences);
                // Android applies clear before the puts at commit, whatever the call order, so
                // after commit the file holds exactly the listed entries plus any integrity id.
                editor.clear();
                // Iterate through the list of SettingEntry objects and add them to SharedPreferences
                for (SettingEntry entry : list) {
                    String key = entry.getKey();
                    String valueType = entry.getType();
                    Object value = entry.getValue();

                    // Store the value based on its type
                    switch (valueType) {
                        case "int":
                            if (value instanceof Number) {
                                editor.putInt(key, ((Number) value).intValue());
                            } else {
                                // Values from loadXmlSettings arrive as strings and take this
                                // parse branch; "42" becomes 42, while non-numeric text throws
                                // NumberFormatException out of this method, leaving this file
                                // uncommitted but files committed earlier already saved.
                                editor.putInt(key, Integer.parseInt(value.toString()));
                            }
                            break;
                        case "long":
                            if (value instanceof Number) {
                                editor.putLong(key, ((Number) value).longValue());
                            } else {
                                editor.putLong(key, Long.parseLong(value.toString()));
                            }
                            break;
                        case "float":
                            if (value instanceof Number) {
                                editor.putFloat(key, ((Number) value).floatValue());
                            } else {
                                editor.putFloat(key, Float.parseFloat(value.toString()));
                            }
                            break;
                        case "boolean":
                            if (value instanceof Boolean) {
                                editor.putBoolean(key, (Boolean) value);
                            } else {
                                // parseBoolean yields true only for "true" in any letter case; any
                                // other text, such as "1" or "yes", stores false.
                                editor.putBoolean(key, Boolean.parseBoolean(value.toString()));
                            }
                            break;
                        case "stringSet":
                            // Store a Set of Strings
                            editor.putStringSet(key, value instanceof Set<?> ? (Set<String>) value : Collections.singleton(value.toString()));
                            break;
                        case "string":
                        default:
                            // Strings and unknown types land here; a null value is stored as an
                            // empty string rather than removing the key.
                            editor.putString(key, value != null ? value.toString() : "");
                            break;
                    }
                }

                if (integrityCheckId != null) {
                    // Written after the entries, so it replaces any listed entry that also uses
                    // the key "integrityCheckID".
                    editor.putString("integrityCheckID", integrityCheckId);
                    fileNamesToCheckIntegrity.add(fileName);
                }

                // Commit the changes to the preferences
                if (!editor.commit()) {
                    // Log the error if the commit fails
                    debugLog("Failed to save SharedPreferences for file: " + fileName, SharedPrefsManager.class);
                    // commit writes synchronously and reports failure; returning here keeps files
                    // committed before this one, skips the remaining files and registers no
                    // listeners.
                    result.put("status", "fail");
                    return result;
                }

                // Log the successful save operation
                debugLog("Successfully saved SharedPreferences for file: " + fileName, SharedPrefsManager.class);

            }
        }//synchronized

        // Listeners are attached outside the lock and only once every file has committed; each
        // call adds a new listener per file, so saving the same file again adds another listener.
        for( int i = 0;i<prefList.size();i++)
        {
            prefList.get(i).registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
                    debugLog("onSharedPreferenceChanged detected in " + sharedPreferences + " key " + s, SharedPrefsManager.class);
                    // The warning event is sent only once CloudSyncManager.splashTimeExpired is
                    // true and platform.isEnabled() returns false; otherwise the change is only
                    // logged.
                    if (CloudSyncManager.splashTimeExpired && !GameController.platform.isEnabled()) {
                        GameController.platform.sendEvent("WARNING", "change detected in shared_prefs: " + s, false, new NamedTask("ok"));
                    }
                }
            });

        }

        result.put("status", "success");
        result.put("fileNamesToCheckIntegrity", fileNamesToCheckIntegrity);
        return result;
    }
}
