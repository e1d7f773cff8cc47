package codec;

import android.util.Base64;

public class TextCodec {
    /**
     * Hidden strings stay as written: the text is returned as it is given.
     */
    public static String decode(String text, String charset) {
        return text;
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
