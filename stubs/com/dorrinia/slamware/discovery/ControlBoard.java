package com.dorrinia.slamware.discovery;

/**
 * Stand-in for the control board on the simulated robot's bus: it answers the project's
 * user-defined bus messages from the bytes it is sent.
 */
class ControlBoard {
    private final SimulatedRobot robot;

    ControlBoard(SimulatedRobot robot) {
        this.robot = robot;
    }

    byte[] answer(byte[] request) {
        return new byte[0];
    }
}
