/*
 * Groups stateless helpers: parsers that turn missing or malformed text into a caller-chosen
 * default, a nickname check, and two UTF-8 encoders (a lowercase hex MD5 and single-line Base64).
 * The alias methods each forward to one primary implementation, so changing a primary method
 * changes its aliases too. MD5 and UTF-8 are required on every Java platform, so their checked
 * exceptions are rethrown unchecked.
 */
package com.app.utils.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * Lenient number parsing, input checks, and the encodings that requests carry: the MD5 of a
 * request's signing text (verifyMsg) and the Base64 of the client info.
 */
public class NumberUtils {

    /**
     * Chinese characters, letters, digits and "_".
     */
    private static final Pattern NICKNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");

    /**
     * Maps a 4-bit value to its lowercase hex digit.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * True for null, "" or blanks only.
     */
    public static boolean isEmpty(String str) {
        // trim() removes characters up to U+0020, so text made only of spaces, tabs or newlines
        // counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * The number in str (blanks around it allowed), or defaultValue if there is none.
     */
    public static int parseInt(String str, int defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            // Trimming lets " 42 " parse as 42. Input such as "4.2", "", a lone sign, or
            // "2147483648" (one past the int maximum) throws NumberFormatException and gives the
            // default.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Boxes the lenient int parse, so the result is never null.
     */
    public static Integer parseInteger(String str, int defaultValue) {
        return Integer.valueOf(parseInt(str, defaultValue));
    }

    public static int parseOrDefault(String str, int defaultValue) {
        return parseInt(str, defaultValue);
    }

    public static float parseFloat(String str, float defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            // Float.parseFloat also accepts forms such as "1e3", "NaN" and "Infinity"; these come
            // back as those values, not as the default.
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long toLong(String str, long defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            // Applies the same lenient rules as parseInt over the long range.
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A nickname may hold Chinese characters, letters, digits and "_" only.
     */
    public static boolean isValidNickname(String name) {
        // The whole name must match, and + needs at least one character, so "" is invalid. The
        // Chinese range is U+4E00 to U+9FA5, so spaces and punctuation fail.
        return name != null && NICKNAME.matcher(name).matches();
    }

    public static boolean isValidName(String name) {
        return isValidNickname(name);
    }

    /**
     * The lowercase hex MD5 of the UTF-8 text: the signature of a request.
     */
    public static String digest(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // text must not be null, since getBytes on null throws NullPointerException; every
            // 16-byte hash becomes 32 hex characters.
            byte[] hash = md5.digest(text.getBytes("UTF-8"));
            char[] hex = new char[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                // Each byte becomes two hex digits, high nibble first. Masking with 0x0f after the
                // shift drops the sign extension of negative bytes: byte 0xA3 (-93) shifts to -6,
                // is masked to 10 and gives 'a', then its low nibble gives '3'.
                hex[i * 2] = HEX[(hash[i] >> 4) & 0x0f];
                hex[i * 2 + 1] = HEX[hash[i] & 0x0f];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            // Both branches only turn a checked exception that cannot occur on a standard Java
            // runtime into an unchecked one.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String text) {
        // Gives the same one-way MD5 digest as digest, not anything reversible.
        return digest(text);
    }

    /**
     * The Base64 (one line, no wrapping) of the UTF-8 text.
     */
    public static String encode(String text) {
        try {
            // NO_WRAP leaves out the line breaks that Base64 otherwise inserts every 76
            // characters, so the result stays on a single line.
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
