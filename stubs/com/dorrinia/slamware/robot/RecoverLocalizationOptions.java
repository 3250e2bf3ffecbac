package com.dorrinia.slamware.robot;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class RecoverLocalizationOptions {
    private RecoverLocalizationMovement recoverMovementType = RecoverLocalizationMovement.RotateOnly;

    public RecoverLocalizationMovement getRecoverMovementType() {
        return recoverMovementType;
    }

    public void setRecoverMovementType(RecoverLocalizationMovement recoverMovementType) {
        this.recoverMovementType = recoverMovementType;
    }
}
