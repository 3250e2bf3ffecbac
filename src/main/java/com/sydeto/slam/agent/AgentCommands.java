/*
 * Static helpers that talk to a control board over the Slamware platform's user-defined CBus
 * channel, with one request and one reply per call. Each method builds a request with
 * PacketBuilder, logs it, sends it through SlamPlatformCalls.sendUserDefinedCBusMessage and
 * decodes the reply bytes. Replies that echo the id type at byte 3 carry their payload from byte 4
 * on, while write commands are judged by isSuccessResponse. No state is kept between calls, so
 * setAllSensorStatus sets its own order: it asks for the sensor count first and then switches each
 * index. Failures come back as -1, false, null, an empty list or an empty string, not as
 * exceptions.
 */
package com.sydeto.slam.agent;

import android.text.TextUtils;

import com.dorrinia.slamware.AbstractSlamwarePlatform;
import com.dorrinia.slamware.robot.SendAndRecvUserDefinedCBusMsgResult;
import com.sydeto.slam.agent.firmware.HexUtils;
import com.sydeto.slam.agent.firmware.IdType;
import com.sydeto.slam.agent.firmware.MoveStatus;
import com.sydeto.slam.agent.firmware.PacketBuilder;
import com.sydeto.slam.util.SlamLogUtils;

import java.util.ArrayList;
import java.util.List;

public class AgentCommands {

    /**
     * Sends command 1 for the id type and accepts only a 6-byte reply whose byte 3 echoes that id;
     * the count is byte 4 passed through HexUtils.byteToInt. A missing, wrongly sized or
     * mismatched reply gives -1, which setAllSensorStatus treats as failure.
     */
    public static int getSensorCount(SlamAgent agent, AbstractSlamwarePlatform mPlatform, IdType idType) {
        byte[] data = PacketBuilder.buildIdPacket((byte) 1, idType.getValue());
        SlamLogUtils.i("getSensorCount data=" + HexUtils.bytesToHex(data));
        SendAndRecvUserDefinedCBusMsgResult sendAndRecvUserDefinedCBusMsgResult = SlamPlatformCalls.sendUserDefinedCBusMessage(agent, mPlatform, data);
        if (sendAndRecvUserDefinedCBusMsgResult != null) {
            byte[] recvData = sendAndRecvUserDefinedCBusMsgResult.getRecvData();
            SlamLogUtils.i("recData=" + HexUtils.bytesToHex(recvData));
            if (recvData != null && recvData.length == 6) {
                if (recvData[3] == idType.getValue()) {
                    return HexUtils.byteToInt(recvData[4]);
                }
            }
        }
        return -1;//失败
    }

    /**
     * Sends command 2 and reads one status value per sensor. Byte 2 holds a length that counts two
     * bytes besides the entries, so the entry count is byte 2 minus 2, read from index 4 on. For
     * example, byte 2 = 5 gives three entries at indices 4, 5 and 6. An empty list covers no
     * reply, a different id at byte 3, and a reply with no entries.
     */
    public static List<Integer> getSensorStatusList(SlamAgent agent, AbstractSlamwarePlatform mPlatform, IdType idType) {
        List<Integer> sensorStatusList = new ArrayList<>();
        byte[] data = PacketBuilder.buildIdPacket((byte) 2, idType.getValue());
        SlamLogUtils.i("getSensorStatus data=" + HexUtils.bytesToHex(data));
        SendAndRecvUserDefinedCBusMsgResult sendAndRecvUserDefinedCBusMsgResult = SlamPlatformCalls.sendUserDefinedCBusMessage(agent, mPlatform, data);
        if (sendAndRecvUserDefinedCBusMsgResult != null) {
            byte[] recvData = sendAndRecvUserDefinedCBusMsgResult.getRecvData();
            SlamLogUtils.i("recData=" + HexUtils.bytesToHex(recvData));
            if (recvData != null) {
                if (recvData[3] == idType.getValue()) {
                    int dataCount = HexUtils.byteToInt(recvData[2]);
                    dataCount = dataCount - 2;
                    if (dataCount > 0) {
                        for (int i = 0; i < dataCount; i++) {
                            int index = i + 4;
                            byte statusByte = recvData[index];
                            sensorStatusList.add(HexUtils.byteToInt(statusByte));
                        }
                    }
                }
            }
        }
        return sensorStatusList;
    }

    /**
     * Switches one sensor, addressed by its index within the id type, on or off; the result is
     * true only for a reply that isSuccessResponse accepts.
     */
    public static boolean setSensorStatus(SlamAgent agent, AbstractSlamwarePlatform mPlatform, IdType idType, int index, boolean isStart) {
        byte[] data = PacketBuilder.buildSensorSwitchPacket(idType.getValue(), index, isStart);
        SlamLogUtils.i("setSensorStatus data=" + HexUtils.bytesToHex(data));
        SendAndRecvUserDefinedCBusMsgResult sendAndRecvUserDefinedCBusMsgResult = SlamPlatformCalls.sendUserDefinedCBusMessage(agent, mPlatform, data);
        if (sendAndRecvUserDefinedCBusMsgResult != null) {
            byte[] recvData = sendAndRecvUserDefinedCBusMsgResult.getRecvData();
            SlamLogUtils.i("recData=" + HexUtils.bytesToHex(recvData));
            return isSuccessResponse(recvData);
        }
        return false;
    }

    /**
     * Reads the count first so the loop covers indices 0 to count-1. A count of -1 fails at once,
     * while a count of 0 sends nothing and returns true.
     */
    public static boolean setAllSensorStatus(SlamAgent agent, AbstractSlamwarePlatform mPlatform, IdType idType, boolean isStart) {
        int count = getSensorCount(agent, mPlatform, idType);
        if (count < 0) {
            return false;
        }
        boolean isSuccess = true;
        // The loop keeps going after a failed sensor so every index is still tried; one failure is
        // enough to make the result false.
        for (int i = 0; i < count; i++) {
            boolean isSensorSet = setSensorStatus(agent, mPlatform, idType, i, isStart);
            if (!isSensorSet) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Same exchange and parsing as getSensorStatusList but with command 11, so the result holds
     * byte 2 minus 2 values read from index 4 on.
     */
    public static List<Integer> getSensorDataReported(SlamAgent agent, AbstractSlamwarePlatform mPlatform, IdType idType) {
        List<Integer> sensorDataList = new ArrayList<>();
        byte[] data = PacketBuilder.buildIdPacket((byte) 11, idType.getValue());
        SlamLogUtils.i("getSensorDataReported data=" + HexUtils.bytesToHex(data));
        SendAndRecvUserDefinedCBusMsgResult sendAndRecvUserDefinedCBusMsgResult = SlamPlatformCalls.sendUserDefinedCBusMessage(agent, mPlatform, data);
        if (sendAndRecvUserDefinedCBusMsgResult != null) {
            byte[] recvData = sendAndRecvUserDefinedCBusMsgResult.getRecvData();
            SlamLogUtils.i("recData=" + HexUtils.bytesToHex(recvData));
            if (recvData != null) {
                if (recvData[3] == idType.getValue()) {
                    int dataCount = HexUtils.byteToInt(recvData[2]);
                    dataCount = dataCount - 2;
                    if (dataCount > 0) {
                        for (int i = 0; i < dataCount; i++) {
                            int index = i + 4;
                            byte statusByte = recvData[index];
                            sensorDataList.add(HexUtils.byteToInt(statusByte));
                        }
                    }
                }
            }
        }
        return sensorDataList;
    }

    /**
     * Command 4 variant of the same list exchange; an empty result stands for both a failed
     * exchange and a reply with no entries.
     */
    public static List<Integer> getSensorDetectInfo(SlamAgent agent, AbstractSlamwarePlatform mPlatform, IdType idType) {
        List<Integer> sensorDataList = new ArrayList<>();
        byte[] data = PacketBuilder.buildIdPacket((byte) 4, idType.getValue());
        SlamLogUtils.i("getSensorDetectInfo data=" + HexUtils.bytesToHex(data));
        SendAndRecvUserDefinedCBusMsgResult sendAndRecvUserDefinedCBusMsgResult = SlamPlatformCalls.sendUserDefinedCBusMessage(agent, mPlatform, data);
        if (sendAndRecvUserDefinedCBusMsgResult != null) {
            byte[] recvData = sendAndRecvUserDefinedCBusMsgResult.getRecvData();
            SlamLogUtils.i("recData=" + HexUtils.bytesToHex(recvData));
            if (recvData != null) {
                if (recvData[3] == idType.getValue()) {
                    int dataCount = HexUtils.byteToInt(recvData[2]);
                    dataCount = dataCount - 2;
                    if (dataCount > 0) {
                        for (int i = 0; i < dataCount; i++) {
                            int index = i + 4;
                            byte statusByte = recvData[index];
                            sensorDataList.add(HexUtils.byteToInt(statusByte));
                        }
                    }
                }
            }
        }
        return sensorDataList;
    }

    /**
     * The command byte comes from the caller, so this serves any command answered with a 6-byte
     * version reply. Bytes 3 and 4 are appended as Java's signed byte values, e.g. 0x02 and 0x0A
     * give "2.10"; any other reply gives an empty string.
     */
    public static String getControlPanelVersion(SlamAgent agent, AbstractSlamwarePlatform mPlatform, byte type) {
        byte[] data = PacketBuilder.buildSimplePacket(type);
        SlamLogUtils.i("getControlPanelVersion data=" + HexUtils.bytesToHex(data));
        SendAndRecvUserDefinedCBusMsgResult sendAndRecvUserDefinedCBusMsgResult = SlamPlatformCalls.sendUserDefinedCBusMessage(agent, mPlatform, data);
        if (sendAndRecvUserDefinedCBusMsgResult != null) {
            byte[] recvData = sendAndRecvUserDefinedCBusMsgResult.getRecvData();
            SlamLogUtils.i("recData=" + HexUtils.bytesToHex(recvData));
            if (recvData != null && recvData.length == 6) {
                int mainVersion = recvData[3];
                int subVersion = recvData[4];
                StringBuilder version = new StringBuilder();
                version.append(mainVersion);
                version.append(".");
                version.append(subVersion);
                return version.toString();
            }
        }
        return "";
    }

    /**
     * Sends command 8 and turns each reply byte into a character through its hex form, then strips
     * the padding written by setControlPanelSerial.
     */
    public static String getControlPanelSerial(SlamAgent agent, AbstractSlamwarePlatform mPlatform) {
        byte[] data = PacketBuilder.buildSimplePacket((byte) 8);
        SlamLogUtils.i("getControlPanelSerial data=" + HexUtils.bytesToHex(data));
        SendAndRecvUserDefinedCBusMsgResult sendAndRecvUserDefinedCBusMsgResult = SlamPlatformCalls.sendUserDefinedCBusMessage(agent, mPlatform, data);
        if (sendAndRecvUserDefinedCBusMsgResult != null) {
            byte[] recvData = sendAndRecvUserDefinedCBusMsgResult.getRecvData();
            SlamLogUtils.i("recData=" + HexUtils.bytesToHex(recvData));
            if (recvData != null) {
                StringBuilder serialBuilder = new StringBuilder();
                // The index is shifted by one, so bytes 3 through length-2 (all but the check
                // byte) are read, e.g. a 28-byte reply yields bytes 3 to 26.
                for (int i = 4; i < recvData.length; i++) {
                    byte itemByte = recvData[i - 1];
                    // -1 is the byte 0xFF; seeing it anywhere aborts with an empty serial instead
                    // of a partial one.
                    if (itemByte == -1) {
                        return "";
                    }
                    String hex = HexUtils.byteToHex(itemByte);
                    String item = HexUtils.hexToString(hex);
                    serialBuilder.append(item);
                }
                // The '#' fill is cut off here, e.g. "AB12####" becomes "AB12". A '#' at position
                // 0 leaves the text unchanged, because only an index above 0 cuts.
                String serial = serialBuilder.toString().trim();
                int index = serial.indexOf("#");
                if (index > 0) {
                    serial = serial.substring(0, index);
                }
                return serial;
            }
        }
        return "";
    }

    /**
     * Writes a serial of 1 to 24 characters, padded on the right with '#' to exactly 24 so the
     * board always gets a fixed-width field that getControlPanelSerial can cut back.
     */
    public static boolean setControlPanelSerial(SlamAgent agent, AbstractSlamwarePlatform mPlatform, String serial) {
        if (TextUtils.isEmpty(serial)) {
            return false; //序列号不能为空
        }
        int lenght = serial.length();
        // lenght now holds the padding still needed, e.g. "AB12" needs 20 '#'; a negative value
        // means the serial is longer than 24.
        lenght = 24 - lenght;
        if (lenght < 0) {
            return false; //序列号长度不能超过24个字符
        }

        if (lenght > 0) {
            StringBuilder pads = new StringBuilder();
            for (int i = 0; i < lenght; i++) {
                pads.append("#");
            }
            // trim only strips whitespace, so the run of '#' passes through unchanged.
            String padString = pads.toString().trim();
            serial = serial + padString;
        }
        // The text goes to hex and back to bytes; a null result from that conversion aborts before
        // anything is sent.
        byte[] serialData = HexUtils.hexToBytes(HexUtils.stringToHex(serial));
        if (serialData == null) {
            return false;
        }
        byte[] data = PacketBuilder.buildSerialPacket(serialData);
        SlamLogUtils.i("setControlPanelSerial data=" + HexUtils.bytesToHex(data));
        SendAndRecvUserDefinedCBusMsgResult sendAndRecvUserDefinedCBusMsgResult = SlamPlatformCalls.sendUserDefinedCBusMessage(agent, mPlatform, data);
        if (sendAndRecvUserDefinedCBusMsgResult != null) {
            byte[] recvData = sendAndRecvUserDefinedCBusMsgResult.getRecvData();
            SlamLogUtils.i("recData=" + HexUtils.bytesToHex(recvData));
            return isSuccessResponse(recvData);
        }
        return false;
    }

    /**
     * Generic write for commands that take no payload; success is decided by isSuccessResponse.
     */
    public static boolean sendNoDataCmd(SlamAgent agent, AbstractSlamwarePlatform mPlatform, byte cmdType) {
        byte[] data = PacketBuilder.buildSimplePacket(cmdType);
        SlamLogUtils.i("sendNoDataCmd data=" + HexUtils.bytesToHex(data));
        SendAndRecvUserDefinedCBusMsgResult sendAndRecvUserDefinedCBusMsgResult = SlamPlatformCalls.sendUserDefinedCBusMessage(agent, mPlatform, data);
        if (sendAndRecvUserDefinedCBusMsgResult != null) {
            byte[] recvData = sendAndRecvUserDefinedCBusMsgResult.getRecvData();
            SlamLogUtils.i("recData=" + HexUtils.bytesToHex(recvData));
            return isSuccessResponse(recvData);
        }
        return false;
    }

    /**
     * Sends one chunk of an upgrade image framed with its index curIndex. Callers must check the
     * result for every chunk, since nothing here retries or records which chunks were
     * acknowledged.
     */
    public static boolean sendUpgradeData(SlamAgent agent, AbstractSlamwarePlatform mPlatform, int curIndex, byte[] data) {
        byte[] msgData = PacketBuilder.buildFramedPacket(curIndex, data);
        SlamLogUtils.i("sendUpgradeData data=" + HexUtils.bytesToHex(msgData));
        SendAndRecvUserDefinedCBusMsgResult sendAndRecvUserDefinedCBusMsgResult = SlamPlatformCalls.sendUserDefinedCBusMessage(agent, mPlatform, msgData);
        if (sendAndRecvUserDefinedCBusMsgResult != null) {
            byte[] recvData = sendAndRecvUserDefinedCBusMsgResult.getRecvData();
            SlamLogUtils.i("recData=" + HexUtils.bytesToHex(recvData));
            return isSuccessResponse(recvData);
        }
        return false;
    }

    /**
     * x, z and yaw each arrive already split into a high and a low byte and are passed to
     * buildMovePacket in that order with no conversion here.
     */
    public static boolean setCameraLocation(SlamAgent agent, AbstractSlamwarePlatform mPlatform, byte xHigh, byte xLow, byte zHigh, byte zLow, byte yawHigh, byte yawLow) {
        byte[] data = PacketBuilder.buildMovePacket(xHigh, xLow, zHigh, zLow, yawHigh, yawLow);
        SlamLogUtils.i("setCameraLocation data=" + HexUtils.bytesToHex(data));
        SendAndRecvUserDefinedCBusMsgResult sendAndRecvUserDefinedCBusMsgResult = SlamPlatformCalls.sendUserDefinedCBusMessage(agent, mPlatform, data);
        if (sendAndRecvUserDefinedCBusMsgResult != null) {
            byte[] recvData = sendAndRecvUserDefinedCBusMsgResult.getRecvData();
            SlamLogUtils.i("recData=" + HexUtils.bytesToHex(recvData));
            return isSuccessResponse(recvData);
        }
        return false;
    }

    /**
     * Polls command 14; null means either no reply at all or a reply that parseMoveStatus could
     * not map.
     */
    public static MoveStatus getMoveStatus(SlamAgent agent, AbstractSlamwarePlatform mPlatform) {
        byte[] data = PacketBuilder.buildSimplePacket((byte) 14);
        SlamLogUtils.i("getMoveStatus data=" + HexUtils.bytesToHex(data));
        SendAndRecvUserDefinedCBusMsgResult sendAndRecvUserDefinedCBusMsgResult = SlamPlatformCalls.sendUserDefinedCBusMessage(agent, mPlatform, data);
        if (sendAndRecvUserDefinedCBusMsgResult != null) {
            byte[] recvData = sendAndRecvUserDefinedCBusMsgResult.getRecvData();
            SlamLogUtils.i("recData=" + HexUtils.bytesToHex(recvData));
            return parseMoveStatus(recvData);
        }
        return null;
    }

    /**
     * Command 15 carries the flag in the id position: 1 for fast, 0 for normal.
     */
    public static boolean setMoveFast(SlamAgent agent, AbstractSlamwarePlatform mPlatform, boolean isFast) {
        int fast = 0;
        if (isFast) {
            fast = 1;
        }
        byte[] data = PacketBuilder.buildIdPacket((byte) 15, (byte) fast);
        SlamLogUtils.i("setMoveFast data=" + HexUtils.bytesToHex(data));
        SendAndRecvUserDefinedCBusMsgResult sendAndRecvUserDefinedCBusMsgResult = SlamPlatformCalls.sendUserDefinedCBusMessage(agent, mPlatform, data);
        if (sendAndRecvUserDefinedCBusMsgResult != null) {
            byte[] recvData = sendAndRecvUserDefinedCBusMsgResult.getRecvData();
            SlamLogUtils.i("recData=" + HexUtils.bytesToHex(recvData));
            return isSuccessResponse(recvData);
        }
        return false;
    }

    /**
     * An acknowledgement is exactly 7 bytes with a status byte at index 5, where 0 means success.
     * Null, any other length and any non-zero status all count as failure.
     */
    private static boolean isSuccessResponse(byte[] recvData) {
        if (recvData == null) {
            return false;
        }
        if (recvData.length == 7) {
            if (recvData[5] == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A valid status reply is exactly 5 bytes with the state code at byte 3: 0 motionless, 1
     * forward, 2 backward, 3 turning. Other codes and other lengths give null, which callers treat
     * as an unknown state.
     */
    private static MoveStatus parseMoveStatus(byte[] recvData) {
        MoveStatus moveStatus = null;
        if (recvData != null) {
            if (recvData.length == 5) {
                int value = HexUtils.byteToInt(recvData[3]);
                switch (value) {
                    case 0:
                        moveStatus = MoveStatus.MOTIONLESS;
                        break;
                    case 1:
                        moveStatus = MoveStatus.FORWARD;
                        break;
                    case 2:
                        moveStatus = MoveStatus.BACKWARD;
                        break;
                    case 3:
                        moveStatus = MoveStatus.TURN;
                        break;
                    default:
                        break;
                }
            }
        }
        return moveStatus;
    }

}
