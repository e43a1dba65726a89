package codec;

import com.google.android.gms.common.util.Base64Utils;

public class Base64Codec implements StringCodec {
    public boolean enabled = false;

    @Override
    public String encode(String str) {
        // Runs AreaRegistry.encode on the text first and then applies Base64Utils.b to that
        // result.
        return Base64Utils.b(AreaRegistry.encode(str));
    }

    @Override
    public String decode(String str) {
        // Reverses encode, applying Base64Utils.a first and then AreaRegistry.decode.
        return AreaRegistry.decode(Base64Utils.a(str));
    }
}
