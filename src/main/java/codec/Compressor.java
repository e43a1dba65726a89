package codec;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Deflates recorder data (zlib format) before it is Base64-encoded for upload.
 */
public class Compressor {
    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        // This is only the starting size; the stream grows past it.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        // Frees the deflater's native memory now rather than at garbage collection.
        deflater.end();
        return out.toByteArray();
    }
}
