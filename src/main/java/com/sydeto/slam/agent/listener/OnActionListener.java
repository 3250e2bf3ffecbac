/*
 * Callback receiving a move plan string together with a failure reason string.
 */
package com.sydeto.slam.agent.listener;

public interface OnActionListener {
    void onActionReason(String move_plan_str,String fail_reason_str);
}
