package com.sydeto.slam.util;

import android.graphics.Matrix;
import android.graphics.RectF;

public class MatrixUtils {

    /**
     * Sets out to map src onto dst, each side onto each side.
     */
    public static void rectToRect(RectF src, RectF dst, Matrix out) {
        out.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
    }
}
