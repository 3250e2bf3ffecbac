package com.dorrinia.slamware.action;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public enum ActionStatus {
    RUNNING,
    FINISHED,
    ERROR
}
