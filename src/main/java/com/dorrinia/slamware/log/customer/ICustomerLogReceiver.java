/*
 * Contract for pulling customer logs: initialize, set or reset the starting sequence number, query
 * server status, and receive batches paired with a result code.
 */
package com.dorrinia.slamware.log.customer;

import com.dorrinia.slamware.utils.StdPair;

public interface ICustomerLogReceiver {
    boolean isInitialized();

    ResultCode init(CustomerLogReceiverInitArg customerLogReceiverInitArg);

    void setNextReadStartSeqNum(long seqNum);

    void resetNextReadStartSeqNum();

    StdPair<ResultCode, ServerStatus> queryServerStatus();

    StdPair<ResultCode, ReadResult> recvLogs(int count);

    CustomerLogReceiverLastRecvStatus getLastRecvStatus();
}
