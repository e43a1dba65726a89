/*
 * Reads text assets through QuaviRenManager and parses simple key;value property files. readText
 * collects the file in chunks of up to 1000 bytes from readChunk and decodes them in one pass, and
 * loadProperties splits that text into lines to build a KeyValueMap. cache is only read here, so
 * parsed maps are reused only when something else has filled it.
 */
package app.common;

import app.quaviren.QuaviRenManager;
import app.debug.DebugManager;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.gamemanager.GeometryUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ResourceLoader {
    public static KeyValueMap cache;

    /**
     * Strips a leading slash before resolving, the same way readText does.
     */
    public static boolean exists(String path) {
        if (path.startsWith("/")) path = path.substring(1);
        return QuaviRenManager.resolveFile(path).exists();
    }


    public static KeyValueMap loadProperties(String pathToFile) {
        // Nothing in this method stores the parsed map in cache.
        if (cache != null && cache.get(pathToFile) != null) {
            return (KeyValueMap) cache.get(pathToFile);
        }

        KeyValueMap prop = new KeyValueMap();
        String text;
        try {
            text = readText(pathToFile);
        } catch (IOException exception) {
            DebugManager.logInfo("Crash on searching for " + pathToFile);
            exception.printStackTrace();
            text = "";
        }
        // A missing file makes readText return null, which yields an empty map.
        if (text == null) text = "";
        // Removing \r makes files with CRLF line ends split the same way as files with LF.
        text = text.replace("\r", "").trim();
        String[] lines = GeometryUtil.splitString(text, "\n");

        for (String line : lines) {
            // Only lines that begin with // are treated as comments; a line with no ';' is dropped
            // below.
            if (line.startsWith("//")) continue;
            // Fields after the second are ignored, so "speed;5;x" stores speed as 5; a later line
            // with the same key replaces the earlier value.
            String[] parts = GeometryUtil.splitString(line, ";");
            if (parts.length > 1) {
                String key = parts[0].trim();
                String value = parts[1].trim();
                // Cuts a trailing comment, so "speed; 5 // fast" stores "5".
                if (value.contains("//")) {
                    parts = GeometryUtil.splitString(value, "//");
                    value = parts[0].trim();
                }
                prop.put(key, value);
            }
        }
        return prop;
    }

    public static String readText(String pathToFile) throws IOException {
        String out = "";
        if (pathToFile.startsWith("/")) {
            pathToFile = pathToFile.substring(1);
        }
        // A missing file gives null instead of an IOException.
        if (QuaviRenManager.isMissing(pathToFile)) return null;

        FileHandle file = QuaviRenManager.resolveFile(pathToFile);
        DebugManager.log("Loading..." + pathToFile, (short) 64);

        InputStream in = file.read();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
        while (true) {
            //read a part, out when nothing left
            byte[] part = readChunk(in);
            if (part == null) {
                break;
            } else {
                // Chunks are collected and decoded together with the platform charset.
                bytes.write(part, 0, part.length);
            }
        }
        } finally {
            in.close();
        }
        // Decoding all bytes at once keeps a multi-byte character that is split across two chunks
        // intact.
        out = new String(bytes.toByteArray());

        return out;
    }

    /**
     * Returns up to 1000 bytes per call, trimmed to the count actually read.
     */
    public static byte[] readChunk(InputStream in) throws IOException {
        byte[] buffer = new byte[1000];
        int r = in.read(buffer, 0, buffer.length);
        // A read of 0 or -1 both count as the end and end readText's loop.
        if (r == 0 || r == -1) {
            return null;
        } else {
            byte[] trimmed = new byte[r];
            System.arraycopy(buffer, 0, trimmed, 0, r);
            return trimmed;
        }

    }
}
