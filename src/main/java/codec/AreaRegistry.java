package codec;

import java.nio.charset.StandardCharsets;

/**
 * The step Base64Codec runs between text and bytes. The first commit does not hold its scheme and
 * none is rebuilt here: text goes to its UTF-8 bytes and back, so decode still undoes encode and
 * stored analytics batches read back.
 */
public class AreaRegistry {
    /**
     * getBytes turns unpaired surrogates into '?', so only well-formed text round-trips exactly.
     */
    public static byte[] encode(String str) {
        return str.getBytes(StandardCharsets.UTF_8);
    }

    public static String decode(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
