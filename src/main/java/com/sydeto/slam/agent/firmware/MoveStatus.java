/*
 * Motion states: standing still, straight forward, straight back or turning.
 */
package com.sydeto.slam.agent.firmware;

public enum MoveStatus {
    MOTIONLESS,
    /**
     * 向正前方移动
     */
    FORWARD,

    /**
     * 向正后方移动
     */
    BACKWARD,

    /**
     * 向正左方或正右方旋转
     */
    TURN
}
