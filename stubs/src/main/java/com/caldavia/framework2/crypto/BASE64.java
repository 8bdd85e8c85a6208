/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.crypto;

import java.util.Base64;

public final class BASE64 {
    private BASE64() {
    }

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Throws IllegalArgumentException when the text is not Base64. */
    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
