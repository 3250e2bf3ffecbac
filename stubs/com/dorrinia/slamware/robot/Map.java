package com.dorrinia.slamware.robot;

import android.graphics.RectF;

import com.dorrinia.slamware.geometry.PointF;
import com.dorrinia.slamware.geometry.Size;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 * A grid of one signed byte per cell, row 0 at the smallest world y; mapArea is in metres, its top
 * the smallest y. It is also the grid layer of a CompositeMap.
 */
public class Map extends MapLayer {
    private final RectF mapArea;
    private final PointF resolution;
    private final Size dimension;
    private byte[] data;

    public Map(RectF mapArea, PointF resolution, Size dimension, byte[] data) {
        this.mapArea = mapArea;
        this.resolution = resolution;
        this.dimension = dimension;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Size getDimension() {
        return dimension;
    }

    public RectF getMapArea() {
        return mapArea;
    }

    public PointF getResolution() {
        return resolution;
    }
}
