/*
 * Callback that reports whether an obstacle is present, as a single boolean.
 */
package com.sydeto.slam.agent.listener;

public interface OnObstacleListener {
    void onObstacle(boolean hasObstacle);
}
