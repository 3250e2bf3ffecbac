package com.dorrinia.slamware.robot;

import java.util.ArrayList;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class CompositePose {
    private String name;
    private Pose pose;
    private ArrayList<String> tags = new ArrayList<>();
    private char flags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public char getFlags() {
        return flags;
    }

    public void setFlags(char flags) {
        this.flags = flags;
    }
}
