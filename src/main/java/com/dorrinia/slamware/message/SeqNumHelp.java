/*
 * Helpers for checking sequence numbers.
 */
package com.dorrinia.slamware.message;

public class SeqNumHelp {
    public static final long INVALID_SEQ_NUM = -1;

    public static boolean isValidSeqNum(long seqnum) {
        // Zero fails as well, not only INVALID_SEQ_NUM.
        return 0 < seqnum;
    }
}
