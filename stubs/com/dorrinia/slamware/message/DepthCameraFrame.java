package com.dorrinia.slamware.message;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class DepthCameraFrame {
    private float[] data;

    public float[] getData() {
        return data;
    }

    public void setData(float[] data) {
        this.data = data;
    }
}
