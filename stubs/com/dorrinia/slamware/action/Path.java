package com.dorrinia.slamware.action;

import com.dorrinia.slamware.robot.Location;

import java.util.Vector;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class Path {
    private Vector<Location> points;

    public Path() {
        this(new Vector<Location>());
    }

    public Path(Vector<Location> points) {
        this.points = points;
    }

    public Vector<Location> getPoints() {
        return points;
    }
}
