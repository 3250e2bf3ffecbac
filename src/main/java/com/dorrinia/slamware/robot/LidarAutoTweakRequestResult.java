/*
 * Maps the integer result code of a lidar auto-tweak request to an enum constant and back.
 * valueOf(int) and value() are inverses for the three codes 0, -1 and -2.
 */
package com.dorrinia.slamware.robot;

public enum LidarAutoTweakRequestResult {
    LidarAutoTweakRequestResultStarted(0),
    LidarAutoTweakRequestResultNotSupport(-1),
    LidarAutoTweakRequestResultDisabled(-2);
    
    private int result;

    private LidarAutoTweakRequestResult(int result) {
        this.result = result;
    }

    public static LidarAutoTweakRequestResult valueOf(int result) {
        switch (result) {
            case -2:
                return LidarAutoTweakRequestResultDisabled;
            case -1:
                return LidarAutoTweakRequestResultNotSupport;
            case 0:
                return LidarAutoTweakRequestResultStarted;
            // Any other code yields null, so callers must check the result before use.
            default:
                return null;
        }
    }

    public int value() {
        return this.result;
    }
}
