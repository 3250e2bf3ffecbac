/*
 * Computes an 8-bit CRC over the whole buffer, most significant bit first, with polynomial 0x31
 * and start value 0; an empty buffer gives 0.
 */
package com.sydeto.slam.agent.firmware;

public class CrcUtils {

    public static byte calculateCrc(byte[] buffer) {
        byte crc = 0;
        for (byte b : buffer) {
            crc ^= b;
            for (int i = 8; i > 0; i--) {
                if ((crc & 0x80) != 0) {
                    crc = (byte) ((crc << 1) ^ 0x31);
                } else {
                    crc = (byte) (crc << 1);
                }
            }
        }
        return crc;
    }
}
