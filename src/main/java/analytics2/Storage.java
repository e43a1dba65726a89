/*
 * Declares storage addressed by url strings: read (may throw IOException), existence check, write
 * with an append flag, a path, and key-value put.
 */
package analytics2;

import java.io.IOException;

public interface Storage {
    public String read(String url) throws IOException;

    public boolean exists(String url);

    public void write(String url, String data, boolean isAppend);

    public String getPath();

    void put(String key, String value);
}
