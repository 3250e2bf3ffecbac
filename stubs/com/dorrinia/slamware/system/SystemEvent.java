package com.dorrinia.slamware.system;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class SystemEvent {
    private final SystemEventType type;
    private final long timestamp;

    public SystemEvent(SystemEventType type, long timestamp) {
        this.type = type;
        this.timestamp = timestamp;
    }

    public SystemEventType getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
