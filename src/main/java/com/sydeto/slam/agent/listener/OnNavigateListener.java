/*
 * Callbacks tracing one navigation attempt, from first try through relocation to a success flag.
 */
package com.sydeto.slam.agent.listener;

public interface OnNavigateListener {
    void onNavigateStartTry();
    void onNavigateObstacleRemind();
    void onNavigateRelocateBegin();
    void onNavigateRelocateEnd(boolean isRelocateSuccess);
    void onNavigateResult(boolean isSuccess);
}
