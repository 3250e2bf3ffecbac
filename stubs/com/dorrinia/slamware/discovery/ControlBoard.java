package com.dorrinia.slamware.discovery;

import com.dorrinia.slamware.robot.SensorType;
import com.sydeto.slam.agent.firmware.CrcUtils;

import java.util.Arrays;

/**
 * Stand-in for the control board on the simulated robot's bus: it answers the project's
 * user-defined bus messages from the bytes it is sent.
 * <p>
 * A frame is AA, the command, a length that counts the payload and the check byte, the payload and
 * the truncated byte sum of the payload. Replies are framed the same way; an acknowledgement
 * carries the request's first two payload bytes (0 when absent) and a result, 0 for done.
 */
class ControlBoard {
    /** The robot's sensor kind of each group, indexed by the group code less 1; none for the battery. */
    private static final SensorType[] GROUP_KINDS = {SensorType.Sonar, SensorType.Cliff, SensorType.Bumper, null};
    /** Sensors per group: as many as the robot has of the group's kind, and one battery. */
    private static final int[] SENSOR_COUNTS = {SimulatedRobot.countOf(SensorType.Sonar),
            SimulatedRobot.countOf(SensorType.Cliff), SimulatedRobot.countOf(SensorType.Bumper), 1};
    private static final int SERIAL_LENGTH = 24;
    private static final int CHUNK_LENGTH = 128;

    private final SimulatedRobot robot;
    private final byte[][] workStatus = new byte[SENSOR_COUNTS.length][];
    private final byte[][] dataReported = new byte[SENSOR_COUNTS.length][];
    private final byte[] serial = new byte[SERIAL_LENGTH];
    private boolean cameraLocationSet;

    ControlBoard(SimulatedRobot robot) {
        this.robot = robot;
        for (int group = 0; group < SENSOR_COUNTS.length; group++) {
            workStatus[group] = new byte[SENSOR_COUNTS[group]];
            dataReported[group] = new byte[SENSOR_COUNTS[group]];
            Arrays.fill(workStatus[group], (byte) 1);
            Arrays.fill(dataReported[group], (byte) 1);
        }
        // A serial never written reads as erased memory.
        Arrays.fill(serial, (byte) 0xFF);
    }

    synchronized byte[] answer(byte[] request) {
        if (!isWellFormed(request)) {
            return acknowledge(request, false);
        }
        byte cmd = request[1];
        byte[] payload = Arrays.copyOfRange(request, 3, request.length - 1);
        int group = payload.length > 0 ? payload[0] - 1 : -1;
        boolean isGroup = group >= 0 && group < SENSOR_COUNTS.length;
        switch (cmd) {
            case 0x01:
                return isGroup ? frame(cmd, payload[0], (byte) SENSOR_COUNTS[group]) : acknowledge(request, false);
            case 0x02:
                return isGroup ? frame(cmd, payload[0], workStatus[group]) : acknowledge(request, false);
            case 0x04:
                if (!isGroup) {
                    return acknowledge(request, false);
                }
                return frame(cmd, payload[0], GROUP_KINDS[group] == null ? new byte[SENSOR_COUNTS[group]] : robot.detections(GROUP_KINDS[group]));
            case 0x0B:
                return isGroup ? frame(cmd, payload[0], dataReported[group]) : acknowledge(request, false);
            case 0x03:
                if (!isGroup || payload[1] < 0 || payload[1] >= SENSOR_COUNTS[group]) {
                    return acknowledge(request, false);
                }
                workStatus[group][payload[1]] = payload[2];
                dataReported[group][payload[1]] = payload[2];
                return acknowledge(request, true);
            case 0x05:
                return frame(cmd, (byte) 1, (byte) 2);
            case 0x06:
                return frame(cmd, (byte) 2, (byte) 5);
            case 0x07:
                System.arraycopy(payload, 0, serial, 0, SERIAL_LENGTH);
                return acknowledge(request, true);
            case 0x08:
                return frame(cmd, serial[0], Arrays.copyOfRange(serial, 1, SERIAL_LENGTH));
            case 0x0C:
                cameraLocationSet = true;
                return acknowledge(request, true);
            case 0x0D:
                return acknowledge(request, cameraLocationSet);
            case 0x0E:
                return frame(cmd, (byte) robot.currentMotion());
            case 0x24:
                byte[] chunk = Arrays.copyOfRange(payload, 2, 2 + CHUNK_LENGTH);
                return acknowledge(request, CrcUtils.calculateCrc(chunk) == payload[payload.length - 1]);
            default:
                // reset, power off, fast mode and the upgrade steps other than a chunk
                return acknowledge(request, true);
        }
    }

    /**
     * Payload bytes each command carries; -1 for a command the board does not know.
     */
    private static int payloadLength(byte cmd) {
        switch (cmd) {
            case 0x01:
            case 0x02:
            case 0x04:
            case 0x0B:
            case 0x0F:
                return 1;
            case 0x03:
                return 3;
            case 0x07:
                return SERIAL_LENGTH;
            case 0x0C:
                return 6;
            case 0x24:
                // packet number, chunk and its CRC-8
                return 2 + CHUNK_LENGTH + 1;
            case 0x05:
            case 0x06:
            case 0x08:
            case 0x09:
            case 0x0A:
            case 0x0D:
            case 0x0E:
            case 0x20:
            case 0x21:
            case 0x22:
            case 0x23:
            case 0x25:
            case 0x26:
            case 0x27:
                return 0;
            default:
                return -1;
        }
    }

    private static boolean isWellFormed(byte[] request) {
        if (request.length < 4 || request[0] != (byte) 0xAA
                || (request[2] & 0xFF) != request.length - 3
                || request.length - 4 != payloadLength(request[1])) {
            return false;
        }
        return sum(request, 3, request.length - 1) == request[request.length - 1];
    }

    private static byte sum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += data[i];
        }
        return (byte) sum;
    }

    private static byte[] frame(byte cmd, byte first, byte... rest) {
        byte[] data = new byte[rest.length + 5];
        data[0] = (byte) 0xAA;
        data[1] = cmd;
        data[2] = (byte) (rest.length + 2);
        data[3] = first;
        System.arraycopy(rest, 0, data, 4, rest.length);
        data[data.length - 1] = sum(data, 3, data.length - 1);
        return data;
    }

    private static byte[] acknowledge(byte[] request, boolean done) {
        byte cmd = request.length > 1 ? request[1] : 0;
        byte first = request.length > 4 ? request[3] : 0;
        byte second = request.length > 5 ? request[4] : 0;
        return frame(cmd, first, second, (byte) (done ? 0 : 1));
    }
}
