package com.dorrinia.slamware.action;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public interface IMoveAction {
    String getReason();

    String getActionName();

    ActionStatus getStatus();

    void cancel();

    Path getRemainingMilestones();

    Path getRemainingPath();
}
