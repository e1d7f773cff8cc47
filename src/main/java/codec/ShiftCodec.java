/*
 * Adds n to every character's code, wrapping at 65536 through the char cast; shift("ab", 1) gives
 * "bc", and shifting by -1 undoes it.
 */
package codec;

/**
 * The server bodies' character shift.
 */
public class ShiftCodec {
    public static String shift(String text, int n) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            sb.append((char) (text.charAt(i) + n));
        }
        return sb.toString();
    }
}
