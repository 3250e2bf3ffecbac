package com.dorrinia.slamware.sdp;

import com.dorrinia.slamware.action.ActionStatus;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class Action {
    private long _cPointer;

    public native String getReason();

    public native String getActionName();

    public native ActionStatus getStatus();

    public native void cancel();
}
