package cn.jalvodor.java.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String helpers.
 */
public class StringUtil {

    private static int lastMinusId = 0;

    /**
     * True for null, "" or text of white space only (callers check typed text with it, then send it trimmed).
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Null-safe trim: null gives "".
     */
    public static String trim(String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
     */
    public static String toMD5String(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean verifyPhoneNumber(String phoneNumber) {
        return phoneNumber != null && phoneNumber.matches("1\\d{10}");
    }

    /**
     * Badge text for a count of new messages: "99+" above 99.
     */
    public static String genNewMsgCountString(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /**
     * A negative id for local placeholders, taken from the clock and always below the previous
     * one, so ids from this process never repeat.
     */
    public static synchronized int genMinusUniqueId() {
        int id = -(int) (System.currentTimeMillis() % Integer.MAX_VALUE) - 1;
        if (lastMinusId != 0 && id >= lastMinusId) {
            id = lastMinusId - 1;
        }
        lastMinusId = id;
        return id;
    }
}
