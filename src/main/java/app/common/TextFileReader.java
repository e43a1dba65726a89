/*
 * Reads a text file line by line through a BufferedReader, giving back each line with "\n" added
 * and null at the end of the file.
 */
package app.common;

import app.quaviren.QuaviRenManager;
import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class TextFileReader extends LineReader {
    public BufferedReader reader;

    public boolean ended = false;

    /**
     * Opens the file through Gdx internal files with the given encoding; the other constructor
     * resolves the path through QuaviRenManager. For a missing file, reader is left null.
     */
    public TextFileReader(String pathToFile, String encoding) {
        if (QuaviRenManager.isMissing(pathToFile)) return;
        Reader fileReader = Gdx.files.internal(pathToFile).reader(encoding);
        reader = new BufferedReader(fileReader);
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    @Override
    public String readLine() throws IOException {
        // BufferedReader strips \n, \r or \r\n, so every line comes back ending in a plain \n.
        String line = reader.readLine();
        if (line != null) {
            line += "\n";
        }
        return line;
    }

    public TextFileReader(String pathToFile) {
        if (QuaviRenManager.isMissing(pathToFile)) return;
        Reader fileReader = QuaviRenManager.resolveFile(pathToFile).reader();
        reader = new BufferedReader(fileReader);
    }

}
