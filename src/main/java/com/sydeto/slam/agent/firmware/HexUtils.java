/*
 * Converts between byte arrays, hex text and big-endian integers.
 */
package com.sydeto.slam.agent.firmware;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public class HexUtils {

    /**
     * Null or empty input gives null. Odd-length input gets a leading 0, so "ABC" becomes {0x0A,
     * 0xBC}; letter case is ignored.
     */
    public static byte[] hexToBytes(String hexString) {
        if (TextUtils.isEmpty(hexString)) return null;
        int len = hexString.length();
        if (len % 2 != 0) {
            hexString = "0".concat(hexString);
            len++;
        }
        hexString = hexString.toUpperCase();
        len /= 2;
        byte[] result = new byte[len];
        char[] chars = hexString.toCharArray();
        String hexChars = "0123456789ABCDEF";
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (hexChars.indexOf(chars[pos]) << 4 | hexChars.indexOf(chars[pos + 1]));
        }
        return result;
    }

    /**
     * Uppercase, two digits per byte, separated by single spaces: {0x0A, 0xFF} gives "0A FF". Null
     * or empty input gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length <= 0) {
            return "";
        }
        final StringBuilder stringBuilder = new StringBuilder();
        final int len = bytes.length;
        for (int i = 0; i < len; i++) {
            byte byteChar = bytes[i];
            String next = Integer.toHexString(byteChar & 0xFF);
            if (next.length() == 1) {
                next = "0" + next;
            }
            stringBuilder.append(next);
            if (i < len - 1) {
                stringBuilder.append(" ");
            }
        }
        String hex = stringBuilder.toString().toUpperCase();
        return hex.trim();
    }

    /**
     * Two lowercase digits with no uppercasing: (byte) 0xAB gives "ab".
     */
    public static String byteToHex(byte value) {
        String next = Integer.toHexString(value & 0xFF);
        if (next.length() == 1) {
            next = "0" + next;
        }
        return next;
    }

    /**
     * Encodes the string's bytes, in the platform default charset, as uppercase hex without
     * spaces; null or empty input is returned unchanged.
     */
    public static String stringToHex(String src) {
        if (!TextUtils.isEmpty(src)) {
            byte[] bs = src.getBytes();
            int bit;
            StringBuilder sb = new StringBuilder(bs.length * 2);
            String hexChars = "0123456789ABCDEF";
            for (byte b : bs) {
                bit = (b & 0x0F0) >> 4;
                sb.append(hexChars.charAt(bit));
                bit = b & 0x0F;
                sb.append(hexChars.charAt(bit));
            }
            return sb.toString().toUpperCase().trim();
        }
        return src;
    }

    /**
     * Removes spaces, decodes digit pairs to bytes and turns them back into text with the default
     * charset; null or empty input is returned unchanged.
     */
    public static String hexToString(String hex) {
        if (!TextUtils.isEmpty(hex)) {
            hex = hex.replace(" ", "");
            hex = hex.toUpperCase().trim();
            int len = hex.length();
            ByteArrayOutputStream baos = new ByteArrayOutputStream(len / 2);
            for (int i = 0; i < len; i += 2) {
                baos.write("0123456789ABCDEF".indexOf(hex.charAt(i)) << 4 | "0123456789ABCDEF".indexOf(hex.charAt(i + 1)));
            }
            return baos.toString();
        }
        return hex;
    }

    /**
     * Keeps only the low 16 bits, high byte first: 0x1234 gives {0x12, 0x34}.
     */
    public static byte[] intToBytes(int value) {
        byte[] data = new byte[2];
        data[0] = (byte) (value >> 8 & 255);
        data[1] = (byte) (value & 255);
        return data;
    }

    /**
     * Puts the byte in the lowest position, so the result is unsigned: (byte) 0xFF gives 255.
     */
    public static int byteToInt(byte value) {
        byte[] result = new byte[4];
        result[3] = value;
        return bytesToInt(result);
    }

    /**
     * Reads the first four bytes big-endian.
     */
    public static int bytesToInt(byte[] value) {
        return (value[0] & 255) << 24
                | (value[1] & 255) << 16
                | (value[2] & 255) << 8
                | (value[3] & 255);
    }
}
