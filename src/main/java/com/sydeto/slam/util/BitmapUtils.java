package com.sydeto.slam.util;

import android.graphics.Bitmap;

import com.sydeto.slam.data.SigmoidTable;

/**
 * Renders map grid data into displayable ARGB bitmaps.
 */
public class BitmapUtils {

    /**
     * Creates a {@link Bitmap} object from a buffer of grayscale pixels.
     *
     * @param buffer 像素数据
     * @param width  位图宽度
     * @param height 位图高度
     * @return the created bitmap
     */
    public static Bitmap toBitmap(byte[] buffer, int width, int height) {
        // The buffer should hold width*height entries for Bitmap.createBitmap to accept it.
        if (buffer == null) {
            return null;
        }
        int[] rawData = new int[buffer.length];
        for (int i = 0, length = buffer.length; i < length; i++) {
            int value = buffer[i];
            // Shifts the signed byte range -128..127 to 0..255, so SigmoidTable.table needs at
            // least 256 entries.
            value += 128;
            int grey = SigmoidTable.table[value];
            // Cells whose table value is 127 are made fully transparent. Every other cell is
            // opaque grey.
            int alpha = grey == 127 ? 0 : 255;
            rawData[i] = alpha << 24 | (grey << 16) | (grey << 8) | grey;
        }
        return Bitmap.createBitmap(rawData, width, height, Bitmap.Config.ARGB_8888);
    }
}
