/*
 * Setters only store move settings; of these, only the speed ratio, default 1, reads back.
 */
package com.dorrinia.slamware.robot;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class MoveOption {
    private double speedRatio = 1;
    private boolean withYaw;
    private boolean precise;
    private boolean returnUnreachableDirectly;
    private boolean appending;
    private boolean milestone;

    public double getSpeedRatio() {
        return speedRatio;
    }

    public void setSpeedRatio(double speedRatio) {
        this.speedRatio = speedRatio;
    }

    public void setWithYaw(boolean withYaw) {
        this.withYaw = withYaw;
    }

    public void setPrecise(boolean precise) {
        this.precise = precise;
    }

    public void setReturnUnreachableDirectly(boolean returnUnreachableDirectly) {
        this.returnUnreachableDirectly = returnUnreachableDirectly;
    }

    public void setAppending(boolean appending) {
        this.appending = appending;
    }

    public void setMilestone(boolean milestone) {
        this.milestone = milestone;
    }
}
