package com.dorrinia.slamware.robot;

import java.util.ArrayList;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class CompositeMap {
    private ArrayList<MapLayer> maps = new ArrayList<>();

    public ArrayList<MapLayer> getMaps() {
        return maps;
    }

    public void setMaps(ArrayList<MapLayer> maps) {
        this.maps = maps;
    }
}
