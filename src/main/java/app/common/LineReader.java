package app.common;

import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * Shared contract for plain and inflated line readers.
 */
public abstract class LineReader {

    public abstract void close() throws IOException ;

    /**
     * Reads a single line from the file. returns null if there is no more data. Does not return null otherwise.
     * @return the line or null
     * @throws IOException If there is a reading error
     * @throws DataFormatException If there is an error extracting data, such as a corrupted file
     */
    public abstract String readLine() throws IOException, DataFormatException;

}
