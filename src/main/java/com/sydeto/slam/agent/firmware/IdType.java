/*
 * One-byte ids, 0x01 to 0x04, for the sonar, cliff and bumper groups and the battery.
 */
package com.sydeto.slam.agent.firmware;

public enum IdType {

    SONAR((byte) 0x01),

    CLIFF((byte) 0x02),

    BUMPER((byte) 0x03),

    BATTERY((byte) 0x04);

    private final byte value;

    IdType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
