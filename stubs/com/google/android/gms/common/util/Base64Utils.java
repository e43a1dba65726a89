// Stand-in for com.google.android.gms.common.util.Base64Utils (play-services-basement, served only
// as an AAR): Android's Base64.
package com.google.android.gms.common.util;

import android.util.Base64;

public final class Base64Utils {
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static byte[] decode(String encodedData) {
        return encodedData == null ? null : Base64.decode(encodedData, Base64.DEFAULT);
    }
}
