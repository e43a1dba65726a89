package codec;

import com.google.android.gms.common.util.Base64Utils;

public class Base64Codec implements StringCodec {
    public boolean enabled = false;

    @Override
    public String encode(String str) {
        // Runs AreaRegistry.encode on the text first and then Base64-encodes that result.
        return Base64Utils.encode(AreaRegistry.encode(str));
    }

    @Override
    public String decode(String str) {
        // Reverses encode, Base64-decoding first and then applying AreaRegistry.decode.
        return AreaRegistry.decode(Base64Utils.decode(str));
    }
}
