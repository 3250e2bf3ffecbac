package com.dorrinia.slamware.geometry;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class Size {
    private int width;
    private int height;

    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
