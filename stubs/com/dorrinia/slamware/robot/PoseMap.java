package com.dorrinia.slamware.robot;

import java.util.HashMap;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class PoseMap extends MapLayer {
    private HashMap<String, CompositePose> poses = new HashMap<>();

    public HashMap<String, CompositePose> getPoses() {
        return poses;
    }

    public void setPoses(HashMap<String, CompositePose> poses) {
        this.poses = poses;
    }
}
