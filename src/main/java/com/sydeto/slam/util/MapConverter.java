/*
 * Each method copies field by field into a new Android object, and toPoint puts a Size's width in
 * x and its height in y.
 */
package com.sydeto.slam.util;

import android.graphics.Point;
import android.graphics.PointF;

import com.dorrinia.slamware.geometry.Size;

/**
 * Converts the robot SDK's geometry types to Android's.
 */
public class MapConverter {

    public static PointF toPointF(com.dorrinia.slamware.geometry.PointF point) {
        return new PointF(point.getX(), point.getY());
    }

    public static Point toPoint(Size size) {
        return new Point(size.getWidth(), size.getHeight());
    }
}
