/*
 * Runnable that reads a file into memory and sends it to the robot through AgentCommands as a
 * fixed sequence of numbered commands, each retried or confirmed. In the middle of that sequence
 * the file data is split into 128-byte packets. Progress goes to the listener as fixed steps 2, 4,
 * 6 and 8, then 3-point steps while packets are sent, then 98, 99 and 100. Every missing input,
 * failed step or exception ends run with one onUpgradeResult(false), and full success ends it with
 * onUpgradeResult(true). Each failed send triggers recoverAfterFailure's 15-second wait, so a run
 * can last many minutes.
 */
package com.sydeto.slam.agent.task;

import com.dorrinia.slamware.AbstractSlamwarePlatform;
import com.sydeto.slam.agent.AgentCommands;
import com.sydeto.slam.agent.SlamAgent;
import com.sydeto.slam.agent.listener.OnUpgradeListener;
import com.sydeto.slam.util.SlamLogUtils;

import java.io.File;
import java.io.FileInputStream;

public class UpgradeTask implements Runnable {
    private final SlamAgent slamAgent;
    private final AbstractSlamwarePlatform platform;
    private final String filePath;
    private final OnUpgradeListener listener;

    public UpgradeTask(SlamAgent slamAgent, AbstractSlamwarePlatform platform, String filePath, OnUpgradeListener listener) {
        this.slamAgent = slamAgent;
        this.platform = platform;
        this.filePath = filePath;
        this.listener = listener;
    }

    /**
     * Caps the value because the packet steps can push the sum past 100.
     */
    private void reportProgress(int progress) {
        if (listener != null) {
            listener.onUpgradeProgress(Math.min(progress, 100));
        }
    }

    private void reportResult(boolean isSuccess) {
        if (listener != null) {
            listener.onUpgradeResult(isSuccess);
        }
    }

    /**
     * Sizes the buffer from available() and loops until that many bytes are read; returns null
     * when opening or reading throws, which run reports as failure.
     */
    private byte[] readFile(File file) {
        byte[] fileData = null;
        try (FileInputStream inputStream = new FileInputStream(file)) {
            int fileLength = inputStream.available();
            SlamLogUtils.i("fileLength=" + fileLength);
            fileData = new byte[fileLength];
            int readCount = 0;
            while (readCount < fileLength) {
                readCount += inputStream.read(fileData, readCount, fileLength - readCount);
                SlamLogUtils.i("readCount=" + readCount);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            SlamLogUtils.i("file read error=" + exception.getMessage());
        }
        return fileData;
    }

    /**
     * Up to five attempts. After each failure it waits about 16 seconds (15 in recoverAfterFailure
     * plus 1 here) before retrying, and an interrupt during the 1-second sleep ends it with false.
     */
    private boolean sendCommandWithRetry(byte command) {
        for (int count = 0; count < 5; count++) {
            boolean result = AgentCommands.sendNoDataCmd(slamAgent, platform, command);
            SlamLogUtils.i("sendUpgradeCmd isSuccess=" + result);
            if (result) {
                return true;
            }
            recoverAfterFailure();
            try {
                Thread.sleep(1000);
            } catch (Exception exception) {
                exception.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Unlike sendCommandWithRetry, it also sleeps after a success (200 ms) before returning true.
     * A failure sleeps 1 second and then runs recoverAfterFailure, for up to five attempts.
     */
    private boolean confirmCommand(byte command) {
        SlamLogUtils.i("confirm");
        for (int count = 0; count < 5; count++) {
            boolean result = AgentCommands.sendNoDataCmd(slamAgent, platform, command);
            SlamLogUtils.i("confirm isSuccess=" + result);
            long time;
            if (result) {
                time = 200;
            } else {
                time = 1000;
            }
            try {
                Thread.sleep(time);
            } catch (Exception exception) {
                exception.printStackTrace();
                return false;
            }
            if (result) {
                return true;
            }
            recoverAfterFailure();
        }
        return false;
    }

    /**
     * Starts from the caller's progress value and returns false at the first packet whose send or
     * confirmation fails.
     */
    private boolean sendPackets(byte[] fileData, int progress) {
        final int packetSize = 128;
        final int stepProgress = 3;
        final int fileLength = fileData.length;
        // Float division makes this round up: a 100000-byte file gives ceil(781.25) = 782 packets.
        final int sendCount = (int) Math.ceil(fileLength / (float)packetSize);
        SlamLogUtils.i("sendCount=" + sendCount);
        // number of packets between two progress reports
        final int packetCount = (int) Math.ceil(sendCount / 90f * stepProgress);
        // With 782 packets, packetCount is ceil(26.07) = 27, so reports come at packet 1 and every
        // 27th packet: 29 reports, and progress reaches 8 + 87 = 95. An empty file gives 0
        // packets, so the loop is skipped and packetCount 0 is never used as a divisor.
        for (int count = 1; count <= sendCount; count++) {
            // Each packet is a fresh 128-byte buffer, so a short last packet is padded with zeros:
            // 100000 % 128 leaves 32 data bytes followed by 96 zero bytes.
            byte[] packet = new byte[packetSize];
            int copyCount;
            // A file whose length is an exact multiple of 128 takes this branch for its last
            // packet, where the modulo would give 0.
            if (count * packetSize <= fileLength) {
                copyCount = packetSize;
            } else {
                copyCount = fileLength % packetSize;
            }
            SlamLogUtils.i("i=" + count + ",copyCount=" + copyCount);
            System.arraycopy(fileData, (count - 1) * packetSize, packet, 0, copyCount);
            // Packet numbers start at 1 and are passed on as the count argument.
            boolean result = sendDataWithRetry(count, packet);
            if (!result) {
                return false;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            // Every packet is confirmed with command 37 after a 200 ms pause.
            result = confirmCommand((byte) 37);
            if (!result) {
                return false;
            }
            // With few packets the sum can pass 100: 90 packets give packetCount 3, hence 31
            // reports and 8 + 93 = 101, which reportProgress caps.
            if (count == 1 || count % packetCount == 0) {
                progress += stepProgress;
                reportProgress(progress);
            }
        }
        return true;
    }

    private boolean sendDataWithRetry(int count, byte[] packet) {
        for (int index = 0; index < 5; index++) {
            boolean result = AgentCommands.sendUpgradeData(slamAgent, platform, count, packet);
            SlamLogUtils.i("sendUpgradeData isSuccess=" + result);
            if (result) {
                return true;
            }
            recoverAfterFailure();
            try {
                Thread.sleep(1000);
            } catch (Exception exception) {
                exception.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Waits 15 seconds, then clears the robot health level only if the control bus is reported
     * disconnected. Any exception, including an interrupt of the sleep, is swallowed so the retry
     * loops go on.
     */
    private void recoverAfterFailure() {
        try {
            Thread.sleep(15000);
            boolean isControlBusDisconnect = slamAgent.isControlBusDisconnect();
            SlamLogUtils.i("isControlBusDisconnect=" + isControlBusDisconnect);
            if (isControlBusDisconnect) {
                slamAgent.clearRobotHealthLevel();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void run() {
        SlamLogUtils.i("filePath=" + filePath);
        // Every AgentCommands call below needs both the agent and the platform.
        if (slamAgent == null || platform == null) {
            reportResult(false);
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            reportResult(false);
            return;
        }
        byte[] fileData = readFile(file);
        if (fileData == null) {
            reportResult(false);
            return;
        }
        try {
            SlamLogUtils.i("upgrade instruction");
            // Each step must succeed before the next is sent. The order 32, 33, 9, 34, 35,
            // packets, 38, 39 is fixed, and any failure stops the sequence with a false result.
            boolean result = sendCommandWithRetry((byte) 32);
            if (!result) {
                reportResult(false);
                return;
            }
            int progress = 2;
            reportProgress(progress);

            Thread.sleep(200);

            result = confirmCommand((byte) 33);
            if (!result) {
                reportResult(false);
                return;
            }
            progress = 4;
            reportProgress(progress);

            SlamLogUtils.i("reset");
            result = sendCommandWithRetry((byte) 9);
            if (!result) {
                reportResult(false);
                return;
            }
            progress = 6;
            reportProgress(progress);

            // An interrupt during this sleep, or any other sleep in run, jumps to the catch and
            // reports false.
            Thread.sleep(45000);

            SlamLogUtils.i("upgrade start");
            result = sendCommandWithRetry((byte) 34);
            if (!result) {
                reportResult(false);
                return;
            }
            progress = 8;
            reportProgress(progress);

            Thread.sleep(2500);

            result = confirmCommand((byte) 35);
            if (!result) {
                reportResult(false);
                return;
            }

            SlamLogUtils.i("upgrade send packet");
            // sendPackets gets 8 as its base, but its increments are not returned here, so the
            // next report jumps straight to 98.
            result = sendPackets(fileData, progress);
            if (!result) {
                reportResult(false);
                return;
            }

            Thread.sleep(200);
            progress = 98;
            reportProgress(progress);
            SlamLogUtils.i("upgrade end");

            result = sendCommandWithRetry((byte) 38);
            if (!result) {
                reportResult(false);
                return;
            }
            Thread.sleep(1000);

            progress = 99;
            reportProgress(progress);

            result = confirmCommand((byte) 39);
            if (result) {
                // Command 9 is sent once, without retry; if it fails, only recoverAfterFailure
                // runs, and the reported result does not change.
                boolean isReset = AgentCommands.sendNoDataCmd(slamAgent,platform,(byte) 9);
                SlamLogUtils.i("upgrade finish isReset="+isReset);
                if (!isReset) {
                    recoverAfterFailure();
                }
                progress = 100;
                reportProgress(progress);
                Thread.sleep(100);
            }
            // Reports false when confirmation 39 failed, in which case 100 is never reported.
            reportResult(result);
        } catch (Exception exception) {
            exception.printStackTrace();
            SlamLogUtils.i("error="+exception.getMessage());
            reportResult(false);
        }
    }
}
