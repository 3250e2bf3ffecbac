package com.sydeto.slam.data;

import android.graphics.Rect;

/**
 * The map's cells, one byte each, row-major with row 0 at the top. Bytes read as BitmapUtils
 * draws them: 127 free (light), 0 unknown (grey), -128 occupied (dark).
 */
public class PixelBuffer {
    private int width;
    private int height;
    private byte[] data;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        this.data = new byte[width * height];
    }

    /**
     * Writes src, rect.width() bytes a row, into the rect; cells outside the buffer are skipped.
     */
    public void copyData(Rect rect, byte[] src) {
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                if (x >= 0 && y >= 0 && x < width && y < height) {
                    data[y * width + x] = src[(y - rect.top) * rect.width() + x - rect.left];
                }
            }
        }
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Copies the rect's cells out into dst, rect.width() bytes a row.
     */
    public void writePixels(Rect rect, byte[] dst) {
        for (int y = rect.top; y < rect.bottom; y++) {
            System.arraycopy(data, y * width + rect.left, dst, (y - rect.top) * rect.width(), rect.width());
        }
    }

    public byte getColor(Rubber rubber) {
        switch (rubber) {
            case RUBBER_WHITE:
                return 127;
            case RUBBER_BLACK:
                return -128;
            default:
                return 0;
        }
    }

    /**
     * Returns true only when the cell changed.
     */
    public boolean paintPixel(int x, int y, Rubber rubber) {
        byte color = getColor(rubber);
        int index = y * width + x;
        if (data[index] == color) {
            return false;
        }
        data[index] = color;
        return true;
    }

    public void release() {
        width = 0;
        height = 0;
        data = new byte[0];
    }
}
