/*
 * Small geometry helpers for Pose values: projecting a pose forward along its yaw, measuring
 * planar distances and rounding to two decimals.
 */
package com.sydeto.slam.agent;

import com.dorrinia.slamware.robot.Pose;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PoseUtils {

    //改变位姿中心点
    public static Pose offsetPose(Pose poseOld, float distance){
        // Only a positive distance moves the pose. A distance of 0 or less returns the same
        // poseOld object, so nothing is projected backwards.
        if(distance > 0){
            Pose pose = new Pose(poseOld);
            float rotation = pose.getYaw();
            //根据起点坐标和朝向，计算偏移后的位置
            float offsetX = (float) Math.abs(Math.cos(rotation) * distance);
            float offsetY = (float) Math.abs(Math.sin(rotation) * distance);

            // Offsets are taken as magnitudes, and their signs come from the yaw's quadrant in
            // degrees. For example, yaw 120° (about 2.094 rad) and distance 1 from (0, 0) give
            // magnitudes 0.5 and 0.866. Since 120 > 90, x becomes -0.5 and y becomes 0.87 after
            // rounding.
            float rotationDegrees = (float) (rotation * 180f / Math.PI);
            //根据朝向所在象限调整偏移方向
            if (rotationDegrees >= 0) {
                if (rotationDegrees <= 90) {
                    offsetX += pose.getX();
                    offsetY += pose.getY();
                } else {
                    offsetX = pose.getX() - offsetX;
                    offsetY += pose.getY();
                }
            } else {
                if (rotationDegrees >= -90) {
                    offsetX += pose.getX();
                    offsetY = pose.getY() - offsetY;
                } else {
                    offsetX = pose.getX() - offsetX;
                    offsetY = pose.getY() - offsetY;
                }
            }

            //重新设置坐标
            pose.setX(PoseUtils.roundTo2Decimals(offsetX));
            pose.setY(PoseUtils.roundTo2Decimals(offsetY));
            return pose;
        }
        return poseOld;
    }

    //计算距离
    public static float poseDistance(Pose pose1, Pose pose2){
        // If either pose is null the result is 0, the same as for two coincident poses. For
        // example, (0, 0) to (3, 4) gives 5.
        if(pose1 != null && pose2 != null){
            float x = Math.abs(pose1.getX() - pose2.getX());
            float y = Math.abs(pose1.getY() - pose2.getY());
            return (float) Math.sqrt(x * x + y * y);
        }
        return 0;
    }

    //计算距离
    public static float pointDistance(float x1, float y1, float x2, float y2){
        float x = Math.abs(x1 - x2);
        float y = Math.abs(y1 - y2);
        return (float) Math.sqrt(x * x + y * y);
    }

    //保留两位小数
    public static float roundTo2Decimals(float oldValue){
        // new BigDecimal(float) holds the float's exact binary value before HALF_UP rounding. For
        // example, 0.125f is exact and becomes 0.13.
        BigDecimal b = new BigDecimal(oldValue);
        return b.setScale(2, RoundingMode.HALF_UP).floatValue();
    }
}
