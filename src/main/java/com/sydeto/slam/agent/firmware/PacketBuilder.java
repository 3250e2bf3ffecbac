/*
 * Builds firmware frames laid out as 0xAA, command, length, payload, then a check byte. In every
 * builder the length byte counts the bytes after it (payload plus check), and the check byte is
 * the low 8 bits of the sum of the bytes from index 3.
 */
package com.sydeto.slam.agent.firmware;

public class PacketBuilder {

    //data[1]=CMD\data[2]=Length
    public static byte[] buildSimplePacket(byte cmd) {
        // No payload, so the length is 1 and the check is 0.
        int i = 0;
        byte[] data = new byte[4];
        data[i++] = (byte) 0xAA;
        data[i++] = cmd;
        data[i++] = (byte) 0x01;
        data[i++] = (byte) 0x00;
        return data;
    }

    /**
     * The second id is the check byte, the sum of a one-byte payload.
     */
    public static byte[] buildIdPacket(byte cmd, byte id) {
        int i = 0;
        byte[] data = new byte[5];
        data[i++] = (byte) 0xAA;
        data[i++] = cmd;
        data[i++] = (byte) 0x02;
        data[i++] = id;
        data[i++] = id;
        return data;
    }

    /**
     * Command 0x03 with id, count and on/off flag: id 0x01, num 2 and open give the check 1 + 2 +
     * 1 = 0x04.
     */
    public static byte[] buildSensorSwitchPacket(byte id, int num, boolean isOpen) {
        int i = 0;
        byte[] data = new byte[7];
        data[i++] = (byte) 0xAA;
        data[i++] = (byte) 0x03;
        data[i++] = (byte) 0x04;
        data[i++] = id;
        data[i++] = (byte) num;
        data[i++] = isOpen ? (byte) 0x01 : (byte) 0x00;
        data[i++] = (byte) (data[3] + data[4] + data[5]);
        return data;
    }

    /**
     * Command 0x24. The length byte holds the content length plus 4 (two packet-number bytes, CRC
     * and check), so it fits in one byte for content up to 251 bytes.
     */
    public static byte[] buildFramedPacket(int packetNum, byte[] content) {
        int length = content.length;
        byte[] data = new byte[length + 7];
        int i = 0;
        data[i++] = (byte) 0xAA;
        data[i++] = (byte) 0x24;
        data[i++] = (byte) (length + 4);
        byte[] binNum = HexUtils.intToBytes(packetNum);
        // packet number is written low byte first
        data[i++] = binNum[1];
        data[i++] = binNum[0];
        for (byte b : content) {
            data[i++] = b;
        }
        // The CRC covers only the content; the check byte also covers the packet number and this
        // CRC.
        data[i++] = CrcUtils.calculateCrc(content);
        int checkCode = 0;
        for (int n = 3; n < i; n++) {
            checkCode += data[n];
        }
        data[i++] = (byte) checkCode;
        return data;
    }

    /**
     * Command 0x0C with high and low bytes for x, y and z.
     */
    public static byte[] buildMovePacket(byte xH, byte xL, byte yH, byte yL, byte zH, byte zL) {
        int i = 0;
        byte[] data = new byte[10];
        data[i++] = (byte) 0xAA;
        data[i++] = (byte) 0x0C;
        data[i++] = (byte) 0x07;
        data[i++] = xH;
        data[i++] = xL;
        data[i++] = yH;
        data[i++] = yL;
        data[i++] = zH;
        data[i++] = zL;
        int checkCode = 0;
        for (int n = 3; n < i; n++) {
            checkCode += data[n];
        }
        data[i++] = (byte) checkCode;
        return data;
    }

    /**
     * Command 0x07 wraps any content with length plus 1 and a check byte.
     */
    public static byte[] buildSerialPacket(byte[] content) {
        int length = content.length;
        byte[] data = new byte[length + 4];
        int i = 0;
        data[i++] = (byte) 0xAA;
        data[i++] = (byte) 0x07;
        data[i++] = (byte) (length + 1);
        for (byte b : content) {
            data[i++] = b;
        }
        int checkCode = 0;
        for (int n = 3; n < i; n++) {
            checkCode += data[n];
        }
        data[i++] = (byte) checkCode;
        return data;
    }
}
