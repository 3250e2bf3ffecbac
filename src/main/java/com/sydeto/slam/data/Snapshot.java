/*
 * Pairs a pixel rectangle with its bitmap and hands out copies of an empty prototype. A Snapshot
 * from defaultCopy starts with both area and bitmap null.
 */
package com.sydeto.slam.data;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;

public class Snapshot implements Cloneable {

    private static final Snapshot PROTOTYPE;

    static {
        PROTOTYPE = new Snapshot();
    }

    public static Snapshot defaultCopy() {
        Snapshot s = PROTOTYPE;
        try {
            s = s.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * snapshot_area: Rect(x0, y0, x1, y1) - rectangle of the snapshot (pixels) */
    private Rect area;

    /**
     * bitmap: the snapshot bitmap itself
     */
    private Bitmap bitmap;

    /**
     * Object.clone makes a shallow copy, so the copy shares the same Rect and Bitmap objects. If
     * cloning throws, a new empty Snapshot is returned instead.
     */
    @Override
    @NonNull
    public Snapshot clone() {
        Snapshot s = null;
        try {
            s = (Snapshot) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
            s = new Snapshot();
        }
        return s;
    }

    public Rect getArea() {
        return area;
    }

    public void setArea(Rect area) {
        this.area = area;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
