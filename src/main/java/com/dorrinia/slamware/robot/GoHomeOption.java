/*
 * Mutable settings for a go-home request: a GoHomeFlag, whether to fall back to the landing point
 * after a failure, and a retry count for the charging base. Values come from either constructor or
 * the setters, and none of them are validated.
 */
package com.dorrinia.slamware.robot;

public class GoHomeOption {
    private int chargingBaseFailRetryCount;
    private boolean enableBackToLandingPointAfterFail;
    private GoHomeFlag flag;

    /**
     * Defaults are the Dock flag, no landing-point fallback and zero retries.
     */
    public GoHomeOption() {
        this.flag = GoHomeFlag.Dock;
        this.enableBackToLandingPointAfterFail = false;
        this.chargingBaseFailRetryCount = 0;
    }

    /**
     * Stores the arguments as given, so a null flag or a negative count is accepted.
     */
    public GoHomeOption(GoHomeFlag flag, boolean enableBackToLandingPointAfterFail, int chargingBaseFailRetryCount) {
        this.flag = flag;
        this.enableBackToLandingPointAfterFail = enableBackToLandingPointAfterFail;
        this.chargingBaseFailRetryCount = chargingBaseFailRetryCount;
    }

    public GoHomeFlag getGoHomeFlag() {
        return this.flag;
    }

    public void setGoHomeFlag(GoHomeFlag flag) {
        this.flag = flag;
    }

    public boolean isBackToLandingPointAfterFailEnabled() {
        return this.enableBackToLandingPointAfterFail;
    }

    public void setEnableBackToLandingPointAfterFail(boolean enable) {
        this.enableBackToLandingPointAfterFail = enable;
    }

    public int getChargingBaseFailRetryCount() {
        return this.chargingBaseFailRetryCount;
    }

    public void setChargingBaseFailRetryCount(int count) {
        this.chargingBaseFailRetryCount = count;
    }
}
