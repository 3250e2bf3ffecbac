package com.sydeto.slam.util;

public class AngleUtils {

    /**
     * 弧度转角度
     *
     * @param radians 弧度值
     * @return 角度值
     */
    public static float radiansToDegrees(float radians) {
        // Example: 3.1416 rad gives about 180 degrees.
        return (float) (radians * 180.0F / Math.PI);
    }
}
