/*
 * Finds skeleton.skel or skeleton.json in a resource folder, reads the Spine version from the file
 * head, and builds the loader for that runtime. findSkeletonFiles gives the file type and version
 * string, and parseVersion turns the version into numbers. The constructor then fills one of four
 * loader fields from the major and minor numbers, leaving the rest null.
 */
package app.skeleton;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.DataInput;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import app.quaviren.QuaviRenManager;
import app.core2.MathUtils2;
import app.core2.ResourceTracker;
import app.spine38.SpineLoader38;
import app.util.Logger;
import sprite.SkeletonAsset;

public class SkeletonLoader {

	/*
	 * Detects the skeleton file's format and version and selects the matching loader.
	 */

	public SkeletonAsset loader41;
	public skeleton.SkeletonLoader loader35;
	public app.spine.SkeletonLoader loader32;
	public SpineLoader38 loader38;
	public float scale = 1f;
	public String path;
	public String version;

	public SkeletonLoader(String name, float scale) {
		this(name, scale, (String) null); //version is read from the skeleton file
	}

	public SkeletonLoader(String name, float scale, String versionOverride) {
		this(name, scale, true, versionOverride);
	}

	public SkeletonLoader(String name, float scale, boolean useStream, String versionOverride) {
		String[] foundSkelInfo = findSkeletonFiles(name);
		String fileType = foundSkelInfo[0];
		String version = foundSkelInfo[1];
		// A non-null override replaces the version read from the file; the file type still comes
		// from whichever file was found.
		this.version = versionOverride == null ? version : versionOverride;

		Integer[] ver = parseVersion(this.version);
		// The version must split into at least three parts, since index 2 is read.
		int major = ver[0];
		int minor = ver[1];
		int patch = ver[2];
		boolean isJson = fileType.equals("json");

		// Pick the loader matching the major/minor version.
		if (major >= 4) {
			// For example, "4.1.00" picks loader41, "3.8.95" picks loader38, "3.6.53" picks
			// loader35, "3.4.02" picks loader32, and a major below 2 leaves every loader null.
			loader41 = new SkeletonAsset(name, scale, isJson, useStream);
		} else if (major >= 3) {
			if (minor >= 8) {
				loader38 = new SpineLoader38(name, scale, isJson, useStream);
			}
			else if (minor >= 5) {
				loader35 = new skeleton.SkeletonLoader(name, scale, isJson, useStream);
			}
			else {
				loader32 = new app.spine.SkeletonLoader(name, scale, isJson, useStream);
			}

		} else if (major >= 2) {
			loader32 = new app.spine.SkeletonLoader(name, scale, isJson, useStream);
		}

		this.scale = scale;
		this.path = name;

		ResourceTracker.trackItem(this);
	}

	/**
	 * The constructor sets at most one loader, so disposing the first non-null one is enough.
	 */
	public void dispose() {
		if (loader41 != null) loader41.dispose();
		else if (loader35 != null) loader35.dispose();
		else if (loader32 != null) loader32.dispose();
		else if (loader38 != null) loader38.dispose();
	}

	/**
	 * Adds a trailing slash if missing, so "hero" becomes "hero/skeleton.skel". The binary file
	 * wins over JSON, and when neither exists both entries of the result stay null.
	 */
	public final String[] findSkeletonFiles (String resourceFolder) {
		String data = resourceFolder;
		if (!data.endsWith("/")) data = data + "/";
		data = data + "skeleton";
		String[] info = new String[2];

		FileHandle skel = QuaviRenManager.resolveFile(data + ".skel");
		if (skel.exists()) {
			info[0] = "skel";
			info[1] = readBinaryVersion(skel);
		} else {
			FileHandle json = QuaviRenManager.resolveFile(data + ".json");
			if (json.exists()) {
				info[0] = "json";
				info[1] = readJsonVersion(json);
			} else {
				Logger.log("SKEL OR JSON NOT FOUND: " + data);
			}
		}

		return info;
	}

	/**
	 * Loops until the "spine" key and the quote closing its value are found. A read failure,
	 * such as reaching the end of the file first, is printed and gives null.
	 */
	public String readJsonVersion(FileHandle json) {
		String s = null;
		DataInput input = new DataInput(json.read(512));
		StringBuilder jsonText = new StringBuilder("");
		while (true)
		{
			try {
				// Each pass adds one more string and searches all the text collected so far, so a
				// key split across reads is still found.
				jsonText.append(input.readString());
			} catch (IOException e) {
				e.printStackTrace();
				try {
					input.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				return null;
			}
			String ID1 = "\"spine\": \"";
			int start = jsonText.indexOf(ID1);
			if (start == -1) {
				// Also accepts the key written without a space after the colon.
				ID1 = "\"spine\":\"";
				start = jsonText.indexOf(ID1);
			}
			if (start == -1) {
				continue;
			}
			String partOfJson = jsonText.substring(start);
			// The version value ends at the next quote, e.g. "spine": "3.8.95",
			// gives 3.8.95.
			int end = partOfJson.indexOf("\"", ID1.length());
			if (end == -1) {
				continue;
			}
			s = partOfJson.substring(ID1.length(), end);
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return s;
		}
	}

	/**
	 * Reads Spine binary strings, which start with a varint prefix. A prefix of 0 means null and 1
	 * means the empty string; any other n means n-1 UTF-8 bytes follow, so "3.8" has prefix 4.
	 */
	public class Utf8Reader extends DataInput {

		public char[] buffer = new char[512];

		public Utf8Reader(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public String readString () throws IOException {
			String str = null;
			int charCount = readInt(true);
			switch (charCount) {
				case 0:
					return null;
				case 1:
					return "";
			}
			charCount--;
			// The buffer only grows, and n-1 chars of room is enough because each char takes at
			// least one byte. outer counts bytes consumed and len counts chars produced.
			if (buffer.length <  charCount) {
				buffer = new char[charCount];
			}
			char[] chars = buffer;
			int outer = 0;
			int len = 0;
			for (int c; outer < charCount;) {
				c = read();
				// The lead byte's high nibble picks the width: 12 or 13 (0xC0 to 0xDF) starts a
				// two-byte sequence, 14 (0xE0 to 0xEF) starts a three-byte one, and anything else
				// is read as one byte.
				switch (c >> 4) {
					case 12:
					case 13:
						chars[len++] = (char)((c & 0x1F) << 6 | read() & 0x3F);
						outer += 2;
						break;
					case 14:
						chars[len++] = (char)((c & 0x0F) << 12 | (read() & 0x3F) << 6 | read() & 0x3F);
						outer += 3;
						break;
					// read() gives -1 at end of stream, and -1 >> 4 stays -1.
					case -1:
						throw new EOFException();
					default:
						chars[len++] = (char)c;
						outer++;
						break;
				}
			}
			str = new String(chars, 0, len);
			return str;
		}
	}

	/**
	 * Returns true when every char is a digit or a dot, so an empty string also passes.
	 */
	public final boolean isVersion(String read) {
		for (int i = 0; i < read.length(); i++) {
			char character = read.charAt(i);
			if (!Character.isDigit(character) && (character) != '.') {
				return false;
			}
		}

		return true;
	}

	public String readBinaryVersion(FileHandle skel) {
		String version = null;

		Utf8Reader stream = new Utf8Reader(skel.read(512));
		try {
			// The reset below only works while at most 512 bytes have been read since this mark.
			stream.mark(512);
			stream.readLong();
			String xxhash = stream.readString();
			String version1 = xxhash;
			version = version1;

			// Older binaries have no leading long, so read again from the start.
			if (!isVersion(version1)) {
				stream.reset();
				// Without the long, the first string is skipped and the second is taken as the
				// version.
				stream.readString();
				String version2 = stream.readString();

				version = version2;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return version;
	}

	/**
	 * Each piece from splitByString is parsed with Integer.parseInt, so a non-numeric piece throws
	 * NumberFormatException; a piece like "00" gives 0.
	 */
	public final Integer[] parseVersion(String version) {

		Logger.log("parsing..");

		Integer[] parsed = null;
		String[] alternative = MathUtils2.splitByString(version, ".");

		parsed = new Integer[alternative.length];
		for (int i = 0; i < alternative.length; i++) {
			parsed[i] = Integer.parseInt(alternative[i]);
		}

		return parsed;
	}
}
