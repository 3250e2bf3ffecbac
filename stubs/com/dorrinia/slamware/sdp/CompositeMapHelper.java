package com.dorrinia.slamware.sdp;

import com.dorrinia.slamware.robot.CompositeMap;

/**
 * Stand-in for the robot vendor's SDK class of this name: writes a CompositeMap to a file and
 * reads it back.
 */
public class CompositeMapHelper {
    public CompositeMap loadFile(String path) {
        return null;
    }

    /**
     * Returns null on success, else the error text.
     */
    public String saveFile(String path, CompositeMap map) {
        return "not written";
    }
}
