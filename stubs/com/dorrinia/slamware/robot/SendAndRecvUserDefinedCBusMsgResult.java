package com.dorrinia.slamware.robot;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class SendAndRecvUserDefinedCBusMsgResult {
    private final byte[] recvData;

    public SendAndRecvUserDefinedCBusMsgResult(byte[] recvData) {
        this.recvData = recvData;
    }

    public byte[] getRecvData() {
        return recvData;
    }
}
