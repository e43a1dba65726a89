package app.common;

import app.quaviren.QuaviRenManager;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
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

    private byte[] carry = new byte[0];

    private static int completeLength(byte[] b, int len) {
        int i = len - 1;
        int k = 0;
        while (i >= 0 && k < 3 && (b[i] & 0xC0) == 0x80) { i--; k++; }
        if (i < 0) return len;
        int lead = b[i] & 0xFF;
        int need = lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : lead >= 0xC0 ? 2 : 1;
        return (len - i < need) ? i : len;
    }

    /**
     * Each call inflates at most 2048 output bytes; an incomplete trailing UTF-8 character is kept
     * for the next call.
     */
    public final void fillBuffer(InputStream stream) throws IOException, DataFormatException {
        //1. read a part and store in byte[] buffer
        if (!inflater.finished()) {
            if (inflater.needsInput()) {
                byte[] buffer = new byte[bufferSize];
                // Only the bytes actually read go to the inflater.
                int read = stream.read(buffer);
                if (read < 0) throw new EOFException("Unexpected end of deflated stream");
                inflater.setInput(buffer, 0, read);
            }

            //2. inflate the byte[] buffer
            byte[] inflated = new byte[carry.length + bufferSize];
            System.arraycopy(carry, 0, inflated, 0, carry.length);
            int bytesInflated = carry.length + inflater.inflate(inflated, carry.length, bufferSize);

            int end = completeLength(inflated, bytesInflated);
            pending += new String(inflated, 0, end, "utf-8");
            carry = Arrays.copyOfRange(inflated, end, bytesInflated);
        } else {
            if (carry.length > 0) {
                pending += new String(carry, "utf-8");
                carry = new byte[0];
            }
            if (pending.trim().equals("")) {
                pending = null;//null is a sentinel value
            } else if (pending.indexOf('\n') == -1) {
                pending += "\n"; // a last line with no "\n" ends as TextFileReader ends it
            }
        }
    }
}
