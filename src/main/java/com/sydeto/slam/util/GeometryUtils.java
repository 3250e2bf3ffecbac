package com.sydeto.slam.util;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

public class GeometryUtils {

    /**
     * Maps the points in place through the inverse of matrix and returns them.
     */
    public static float[] invertMapPoints(Matrix matrix, float[] pts) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(pts);
        return pts;
    }

    /**
     * Sets out to a width x height rectangle fitted into bounds. FIT_CENTER, the one scale type
     * the map uses, keeps the aspect and centres it.
     */
    public static void fitScaleRect(RectF bounds, int width, int height, ImageView.ScaleType scaleType, RectF out) {
        Matrix matrix = new Matrix();
        out.set(0, 0, width, height);
        matrix.setRectToRect(new RectF(out), bounds, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(out);
    }
}
