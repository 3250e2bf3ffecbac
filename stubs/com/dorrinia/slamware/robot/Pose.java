/*
 * Six float fields hold position and rotation; the copy and Location/Rotation constructors all
 * pass through the six-value constructor.
 */
package com.dorrinia.slamware.robot;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class Pose {
    private float x;
    private float y;
    private float z;
    private float yaw;
    private float pitch;
    private float roll;

    public Pose() {
    }

    public Pose(Pose pose) {
        this(pose.x, pose.y, pose.z, pose.yaw, pose.pitch, pose.roll);
    }

    public Pose(Location location, Rotation rotation) {
        this(location.getX(), location.getY(), location.getZ(), rotation.getYaw(), rotation.getPitch(), rotation.getRoll());
    }

    public Pose(float x, float y, float z, float yaw, float pitch, float roll) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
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

    public float getZ() {
        return z;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }
}
