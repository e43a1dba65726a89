/*
 * Reads text assets found through QuaviRenManager and turns config files into key/value settings.
 * loadConfig calls readFileText, which pulls the stream through readChunk until it reports the
 * end, and closes the stream even when a read fails.
 */
package app.core2;

import app.common.KeyValueMap;
import app.quaviren.QuaviRenManager;
import app.util.Logger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AssetLoader {

	/**
	 * Each line is "key;value", and text after "//" in the value is dropped, so "speed; 4 // fast"
	 * gives key "speed" and value "4". Lines without ";" and lines that start with "//" at column
	 * zero are skipped, and fields after the second are ignored.
	 */
	public static KeyValueMap loadConfig(String filePath) {
		KeyValueMap settings = new KeyValueMap();
		String fileText = "";
		try {
			fileText = readFileText(filePath);
		} catch (IOException e) {
			// A failed read is logged and leaves fileText empty, so the method returns an empty
			// map rather than throwing.
			Logger.error("Crash on searching for "+filePath);
			e.printStackTrace();
		}
		String parts[] = MathUtils2.splitByString(fileText.replace("\r", "").trim(), "\n");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].startsWith("//")) {
				continue;
			}
			String setting[] = MathUtils2.split(parts[i], ";");
			if (setting.length > 1) {
				String key = setting[0].trim();
				String value = setting[1].trim();
				if (value.contains("//")) {
					value = MathUtils2.split(value, "//")[0].trim();
				}
				settings.put(key, value);
			}
		}
		return settings;
	}

	public static String readFileText(String file) throws IOException {
		// A leading slash is removed, so "/a.txt" is resolved as "a.txt".
		if (file.startsWith("/")) {
			file = file.substring(1);
		}
		FileHandle handle = QuaviRenManager.resolveFile(file);
		Logger.log("Loading..."+file, Logger.level);
		InputStream inputStream = handle.read();

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			while (true) {
				byte[] buffer = readChunk(inputStream);
				if (buffer == null) {
					break;
				}
				// Chunks are collected and decoded together with the default charset.
				bytes.write(buffer, 0, buffer.length);
			}
		} finally {
			inputStream.close();
		}
		return new String(bytes.toByteArray());
	}
	
	public static byte[] readChunk(InputStream inputStream) throws IOException {
		// The chunk is copied into an array of exactly readBytes length so the caller can write
		// buffer.length bytes; null tells readFileText to stop.
		byte[] buffer = new byte[10000];
		int readBytes = inputStream.read(buffer, 0, buffer.length);
		if (readBytes == 0 || readBytes == -1) {
			return null;
		} else {
			byte[] tmp = new byte[readBytes];
			System.arraycopy(buffer, 0, tmp, 0, tmp.length);
			return tmp;
		}
	}

	public static void playSound(String directory, String fileName) {
		Gdx.files.local(directory).writeString(fileName, false);
	}

	public static void playSoundLooped(String directory, String fileName, boolean looping) {
		Gdx.files.local(directory).writeString(fileName, looping);
	}

}
