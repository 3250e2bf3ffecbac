/*
 * Writes each CompositeMap layer as a kind byte and its usage text, then any grid or pose data,
 * after a magic number and a layer count; loadFile reads the same sequence back, so any change to
 * one method must be matched in the other.
 */
package com.dorrinia.slamware.sdp;

import android.graphics.RectF;

import com.dorrinia.slamware.geometry.PointF;
import com.dorrinia.slamware.geometry.Size;
import com.dorrinia.slamware.robot.CompositeMap;
import com.dorrinia.slamware.robot.CompositePose;
import com.dorrinia.slamware.robot.Map;
import com.dorrinia.slamware.robot.MapLayer;
import com.dorrinia.slamware.robot.Pose;
import com.dorrinia.slamware.robot.PoseMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the robot vendor's SDK class of this name: writes a CompositeMap to a file and
 * reads it back. The file holds each layer in order: a grid layer (Map) with its area,
 * resolution, size and cells, a PoseMap with its poses, or a plain layer with its usage only.
 */
public class CompositeMapHelper {
    private static final int MAGIC = 0x434d4150;
    private static final int PLAIN = 0;
    private static final int GRID = 1;
    private static final int POSES = 2;

    /**
     * Returns null when the file is missing or is not a map file.
     */
    public CompositeMap loadFile(String path) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            if (in.readInt() != MAGIC) {
                return null;
            }
            ArrayList<MapLayer> layers = new ArrayList<>();
            for (int n = in.readInt(); n > 0; n--) {
                int kind = in.readByte();
                String usage = readText(in);
                MapLayer layer;
                if (kind == GRID) {
                    RectF area = new RectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
                    PointF resolution = new PointF(in.readFloat(), in.readFloat());
                    Size size = new Size(in.readInt(), in.readInt());
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    layer = new Map(area, resolution, size, data);
                } else if (kind == POSES) {
                    PoseMap poseMap = new PoseMap();
                    for (int p = in.readInt(); p > 0; p--) {
                        String key = readText(in);
                        CompositePose pose = new CompositePose();
                        pose.setName(readText(in));
                        pose.setPose(new Pose(in.readFloat(), in.readFloat(), in.readFloat(),
                                in.readFloat(), in.readFloat(), in.readFloat()));
                        pose.setFlags(in.readChar());
                        ArrayList<String> tags = new ArrayList<>();
                        for (int t = in.readInt(); t > 0; t--) {
                            tags.add(readText(in));
                        }
                        pose.setTags(tags);
                        poseMap.getPoses().put(key, pose);
                    }
                    layer = poseMap;
                } else {
                    layer = new MapLayer();
                }
                layer.setUsage(usage);
                layers.add(layer);
            }
            CompositeMap map = new CompositeMap();
            map.setMaps(layers);
            return map;
        } catch (IOException e) {
            // Any open or read failure, including a file that ends early, gives null.
            return null;
        }
    }

    /**
     * Returns null on success, else the error text.
     */
    public String saveFile(String path, CompositeMap map) {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
            out.writeInt(MAGIC);
            out.writeInt(map.getMaps().size());
            for (MapLayer layer : map.getMaps()) {
                out.writeByte(layer instanceof Map ? GRID : layer instanceof PoseMap ? POSES : PLAIN);
                writeText(out, layer.getUsage());
                if (layer instanceof Map) {
                    Map grid = (Map) layer;
                    RectF area = grid.getMapArea();
                    out.writeFloat(area.left);
                    out.writeFloat(area.top);
                    out.writeFloat(area.right);
                    out.writeFloat(area.bottom);
                    out.writeFloat(grid.getResolution().getX());
                    out.writeFloat(grid.getResolution().getY());
                    out.writeInt(grid.getDimension().getWidth());
                    out.writeInt(grid.getDimension().getHeight());
                    out.writeInt(grid.getData().length);
                    out.write(grid.getData());
                } else if (layer instanceof PoseMap) {
                    out.writeInt(((PoseMap) layer).getPoses().size());
                    for (java.util.Map.Entry<String, CompositePose> entry : ((PoseMap) layer).getPoses().entrySet()) {
                        CompositePose pose = entry.getValue();
                        Pose p = pose.getPose();
                        writeText(out, entry.getKey());
                        writeText(out, pose.getName());
                        for (float value : new float[]{p.getX(), p.getY(), p.getZ(), p.getYaw(), p.getPitch(), p.getRoll()}) {
                            out.writeFloat(value);
                        }
                        out.writeChar(pose.getFlags());
                        out.writeInt(pose.getTags().size());
                        for (String tag : pose.getTags()) {
                            writeText(out, tag);
                        }
                    }
                }
            }
            return null;
        } catch (IOException e) {
            return "cannot write " + path + ": " + e.getMessage();
        }
    }

    private static String readText(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    private static void writeText(DataOutputStream out, String text) throws IOException {
        // A null string is stored as a false flag with nothing after it, so null usage, names,
        // keys and tags come back as null.
        out.writeBoolean(text != null);
        if (text != null) {
            out.writeUTF(text);
        }
    }
}
