/*
 * Callbacks tracing one charge attempt, from first try through relocation to a success flag.
 */
package com.sydeto.slam.agent.listener;

public interface OnChargeListener {
    void onChargeStartTry();
    void onChargeObstacleRemind();
    void onChargeRelocateBegin();
    void onChargeRelocateEnd(boolean isRelocateSuccess);
    void onChargeResult(boolean isSuccess);
}
