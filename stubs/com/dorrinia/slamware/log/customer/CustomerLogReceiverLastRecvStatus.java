package com.dorrinia.slamware.log.customer;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class CustomerLogReceiverLastRecvStatus {
    private final long lastSeqNum;

    public CustomerLogReceiverLastRecvStatus(long lastSeqNum) {
        this.lastSeqNum = lastSeqNum;
    }

    public long getLastSeqNum() {
        return lastSeqNum;
    }
}
