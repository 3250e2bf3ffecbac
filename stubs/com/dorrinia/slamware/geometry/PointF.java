package com.dorrinia.slamware.geometry;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class PointF {
    private float x;
    private float y;

    public PointF() {
    }

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
