/*
 * Pairs encoding a string with decoding that same string back.
 */
package codec;

public interface StringCodec {
    String encode(String str);

    String decode(String str);
}
