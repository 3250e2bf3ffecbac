package com.dorrinia.slamware.log.customer;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class ServerStatus {
    private final long nextSeqNum;

    public ServerStatus(long nextSeqNum) {
        this.nextSeqNum = nextSeqNum;
    }

    public long getNextSeqNum() {
        return nextSeqNum;
    }
}
