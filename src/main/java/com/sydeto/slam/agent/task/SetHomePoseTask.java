/*
 * Stores the robot's current pose as the home pose, but only while the battery is charging. run
 * reads the pose, moves it back by the chassis radius with shiftPoseByRadius, and sets it as home
 * with the reset flag on. The listener gets false when the agent is null, the robot is not
 * charging, or no pose is returned; otherwise it gets the agent's result.
 */
package com.sydeto.slam.agent.task;

import com.dorrinia.slamware.robot.Pose;
import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnResultListener;
import com.sydeto.slam.util.SlamLogUtils;

public class SetHomePoseTask implements Runnable {

    private final SlamAgent slamAgent;
    private final float chassisRadius;
    private final OnResultListener<Boolean> resultListener;

    public SetHomePoseTask(SlamAgent slamAgent, float chassisRadius, OnResultListener<Boolean> resultListener) {
        this.slamAgent = slamAgent;
        this.chassisRadius = chassisRadius;
        this.resultListener = resultListener;
    }

    /**
     * Moves the pose back by {@code radius}, against its heading (yaw).
     * Does nothing when the radius is not positive.
     */
    private Pose shiftPoseByRadius(Pose pose, float radius) {
        // The Pose is changed in place and the same object is returned, so the caller's pose is
        // also moved.
        if (pose != null && radius > 0) {
            float yaw = pose.getYaw();
            float offsetX = (float) Math.abs(Math.cos(yaw) * radius);
            float offsetY = (float) Math.abs(Math.sin(yaw) * radius);
            // Because the offsets are absolute values, the degree ranges pick the direction. Yaw π
            // (180°) with radius 0.2 adds 0.2 to x and leaves y unchanged. Yaw π/2 lowers y by
            // 0.2.
            float yawDeg = (float) (yaw * 180 / Math.PI);
            if (yawDeg >= 0) {
                if (yawDeg <= 90) {
                    pose.setX(pose.getX() - offsetX);
                } else {
                    pose.setX(pose.getX() + offsetX);
                }
                pose.setY(pose.getY() - offsetY);
            } else {
                if (yawDeg >= -90) {
                    pose.setX(pose.getX() - offsetX);
                } else {
                    pose.setX(pose.getX() + offsetX);
                }
                pose.setY(pose.getY() + offsetY);
            }
        }
        return pose;
    }

    @Override
    public void run() {
        SlamLogUtils.i("setHomePose chassisRadius=" + chassisRadius);
        boolean isSuccess = false;
        if (slamAgent != null) {
            boolean isCharging = slamAgent.isBatteryCharging();
            if (isCharging) {
                Pose originPose = slamAgent.getPose();
                if (originPose != null) {
                    isSuccess = slamAgent.setHomePose(shiftPoseByRadius(originPose, chassisRadius), true);
                    SlamLogUtils.i("setHomePose isSuccess=" + isSuccess);
                }
            }
        }
        if (resultListener != null) {
            resultListener.onResult(isSuccess);
        }
    }

}
