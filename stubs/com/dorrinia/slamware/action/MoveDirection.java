package com.dorrinia.slamware.action;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public enum MoveDirection {
    FORWARD,
    BACKWARD,
    TURN_LEFT,
    TURN_RIGHT
}
