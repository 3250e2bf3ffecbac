package com.dorrinia.slamware.robot;

import java.util.Vector;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class LaserScan {
    private final Pose pose;
    private final Vector<LaserPoint> laserPoints;

    public LaserScan(Pose pose, Vector<LaserPoint> laserPoints) {
        this.pose = pose;
        this.laserPoints = laserPoints;
    }

    public Pose getPose() {
        return pose;
    }

    public Vector<LaserPoint> getLaserPoints() {
        return laserPoints;
    }
}
