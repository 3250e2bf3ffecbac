package com.dorrinia.slamware.log.customer;

import java.util.ArrayList;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class ReadResult {
    private final ArrayList<String> logs;

    public ReadResult(ArrayList<String> logs) {
        this.logs = logs;
    }

    public ArrayList<String> getLogs() {
        return logs;
    }
}
