package app.common;

import app.quaviren.QuaviRenManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads a deflated asset line by line, inflating bufferSize bytes at a time into the pending
 * string.
 */
public class InflaterLineReader extends LineReader {
    public final int bufferSize = 2048;

    public Inflater inflater = new Inflater();
    public InputStream inputStream;

    /**
     * On a missing asset the stream stays null, so the first readLine throws.
     */
    public InflaterLineReader(String pathToFile) throws IOException {
        if (QuaviRenManager.isMissing(pathToFile)) return;
        //setup stream
        inputStream = QuaviRenManager.resolveFile(pathToFile).read();

        //read in and throw out head
        byte[] head = new byte[15];
        // Skips a fixed 15-byte header before the deflate data; a single read may return fewer
        // bytes.
        inputStream.read(head);
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
    }

    /**
     * Returns each line with its "\n" and returns null only after the inflater finishes and the
     * rest is blank.
     */
    @Override
    public String readLine() throws IOException, DataFormatException {
        //read the file in parts, until we get to the next \n
        while (pending != null && pending.indexOf('\n') == -1) {
            fillBuffer(inputStream);
        }

        //return the front, and delete it from the pending buffer
        if (pending == null) {
            return null;
        }

        String line = pending.substring(0, pending.indexOf('\n'));
        pending = pending.substring(pending.indexOf('\n') + 1);
        if (line != null) {
            line += "\n";
        }
        return line;
    }

    /**
     * Null means end of data, empty means nothing is buffered yet.
     */
    public String pending = "";

    /**
     * Each call inflates at most 2048 output bytes; a multibyte UTF-8 character split across calls
     * decodes wrongly.
     */
    public final void fillBuffer(InputStream stream) throws IOException, DataFormatException {
        //1. read a part and store in byte[] buffer
        if (!inflater.finished()) {
            if (inflater.needsInput()) {
                byte[] buffer = new byte[bufferSize];
                // The read count is ignored, so the whole 2048-byte array goes to the inflater
                // even after a short read.
                stream.read(buffer);
                inflater.setInput(buffer);
            }

            //2. inflate the byte[] buffer
            byte[] inflated = new byte[bufferSize];
            int bytesInflated = inflater.inflate(inflated);

            pending += new String(inflated, 0, bytesInflated, "utf-8");
        } else {
            if (pending.trim().equals("")) {
                pending = null;//null is a sentinel value
            } else if (pending.indexOf('\n') == -1) {
                pending += "\n"; // a last line with no "\n" ends as TextFileReader ends it
            }
        }
    }
}
