package com.dorrinia.slamware.robot;

import java.util.ArrayList;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class HealthInfo {
    private final boolean hasSystemEmergencyStop;
    private final ArrayList<BaseError> errors;

    public HealthInfo(boolean hasSystemEmergencyStop, ArrayList<BaseError> errors) {
        this.hasSystemEmergencyStop = hasSystemEmergencyStop;
        this.errors = errors;
    }

    public boolean getHasSystemEmergencyStop() {
        return hasSystemEmergencyStop;
    }

    public ArrayList<BaseError> getErrors() {
        return errors;
    }

    public static class BaseError {
        private final int componentErrorType;
        private final int errorCode;
        private final int errorLevel;

        public BaseError(int componentErrorType, int errorCode, int errorLevel) {
            this.componentErrorType = componentErrorType;
            this.errorCode = errorCode;
            this.errorLevel = errorLevel;
        }

        public int getComponentErrorType() {
            return componentErrorType;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public int getErrorLevel() {
            return errorLevel;
        }
    }
}
