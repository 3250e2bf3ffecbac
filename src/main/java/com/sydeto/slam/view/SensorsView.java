/*
 * Draws a red box labelled with type and sensor ID beside the robot for each impact sensor that is
 * currently triggered, and reports each sensor's state to MapView on every draw. updateSensors
 * stores the sensor list and pose, copies the values into a list sorted by sensor ID, and calls
 * refreshIfNeeded. onDraw then runs drawSensors, which maps the pose to widget coordinates, looks
 * up each sensor's value, and decides from its SensorType whether it is triggered. Labels are
 * stacked downward from the robot point, and all sizes and offsets are multiplied by getScale so
 * labels follow the map zoom.
 */
package com.sydeto.slam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;

import com.dorrinia.slamware.robot.ImpactSensorInfo;
import com.dorrinia.slamware.robot.ImpactSensorValue;
import com.dorrinia.slamware.robot.Pose;
import com.dorrinia.slamware.robot.SensorType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class SensorsView extends AbstractSlamView {

    private final Paint sensorPaint;

    private final Paint textPaint;

    /**
     * Stored as passed, not copied.
     */
    private List<ImpactSensorInfo> sensors;

    /**
     * Entries sorted by ascending sensor ID, or null when the last update had no values.
     */
    private List<Map.Entry<Integer, ImpactSensorValue>> sensorValues;

    private Pose pose;

    public SensorsView(Context context, WeakReference<MapView> mapView) {
        super(context, mapView);
        sensorPaint = new Paint();
        sensorPaint.setColor(Color.RED);
        sensorPaint.setAntiAlias(true);
        sensorPaint.setStrokeWidth(1F);
        sensorPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(2F);
        textPaint.setStrokeWidth(1F);
    }

    private void drawSensors(Canvas canvas) {
        boolean noSensors = sensorValues == null
                || sensorValues.isEmpty()
                || sensors == null
                || sensors.isEmpty()
                || pose == null;
        if (noSensors) {
            return;
        }
        try {
            // Base sizes are rescaled on each draw; for example, a scale of 5 gives text size 10
            // and stroke width 5.
            sensorPaint.setStrokeWidth(1F * getScale());
            textPaint.setStrokeWidth(1F * getScale());
            textPaint.setTextSize(2F * getScale());
            final PointF robotPointF = mapView.mapCoordinateToWidgetCoordinateF(pose.getX(), pose.getY());
            // Labels start 4.4 scaled units right of the robot, and each triggered sensor moves
            // the next label down by 3.2. The third label's anchor is therefore robot y plus 6.4
            // times the scale.
            float wOffset = 4.4F, hOffset = 0F;
            for (ImpactSensorInfo info : sensors) {
                if (info == null) {
                    continue;
                }
                final int sensorId = info.getSensorId();
                // A result of -1 means there is no entry for this ID, or its value is null. Any
                // negative value skips the sensor, with no label and no status dispatch.
                float value = findSensorValue(sensorId, sensorValues);
                if (value < 0) {
                    continue;
                }
                if (pose == null) {
                    continue;
                }
                final SensorType type = info.getKind();
                boolean triggered = isTriggered(type, value);
                if (triggered) {
                    final String title = type + "#" + sensorId;
                    float titleWidth = textPaint.measureText(title);
                    final Paint.FontMetrics titleFontMetrics = textPaint.getFontMetrics();
                    final float titleHeight = titleFontMetrics.descent - titleFontMetrics.ascent;

                    float left = robotPointF.x + wOffset * getScale();
                    float top = robotPointF.y + hOffset * getScale();
                    // The bottom passed here is top minus titleHeight, so the box lies above the
                    // anchor y.
                    final RectF rect = new RectF(left, top, left + titleWidth, top - titleHeight);
                    canvas.drawRect(rect, sensorPaint);
                    // Example: ascent -8, descent 2, top -9 and bottom 3 give titleHeight 10 and
                    // verticalOffset -11, putting the baseline 2 above the anchor. The glyphs then
                    // span from the anchor minus 10 up to the anchor, inside the box.
                    final float verticalOffset = (rect.bottom - rect.top - titleFontMetrics.bottom + titleFontMetrics.top) / 2;
                    float baseX = left, baseY = rect.top + verticalOffset - titleFontMetrics.top;
                    canvas.drawText(title, baseX, baseY, textPaint);

                    hOffset += 3.2F;
                }
                // Sent for every sensor with a non-negative value, triggered or not, so the same
                // status is reported again on each redraw.
                mapView.dispatchSensorStatus(type, sensorId, triggered);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan that stops at the first entry with a matching ID; a match with a null value
     * still stops the scan and returns -1.
     */
    private float findSensorValue(int sensorId, List<Map.Entry<Integer, ImpactSensorValue>> values) {
        float value = -1;
        for (Map.Entry<Integer, ImpactSensorValue> entry : values) {
            if (sensorId != entry.getKey()) {
                continue;
            }
            ImpactSensorValue sensorValue = entry.getValue();
            if (sensorValue != null) {
                value = sensorValue.getValue();
            }
            break;
        }
        return value;
    }

    /**
     * Bumper, Cliff and MagTapeDetector count as triggered at exactly 0, and Sonar, DepthCamera
     * and WallSensor at any non-zero value. Every other type is never triggered.
     */
    private boolean isTriggered(SensorType sensorType, float value) {
        boolean triggered = false;
        switch (sensorType) {
            case Bumper:
            case Cliff:
            case MagTapeDetector:
                triggered = value == 0;
                break;
            case Sonar:
            case DepthCamera:
            case WallSensor:
                triggered = value != 0;
                break;
            default:
                break;
        }
        return triggered;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSensors(canvas);
    }

    /**
     * @param sensors      传感器信息
     * @param sensorValues K:传感器ID，V：传感器值
     * @param pose         机器人位置姿态
     */
    public void updateSensors(List<ImpactSensorInfo> sensors,
                              HashMap<Integer, ImpactSensorValue> sensorValues,
                              Pose pose) {
        // Set before the values are checked, so a call with no values still replaces the sensor
        // list and the pose.
        this.sensors = sensors;
        this.pose = pose;
        // Null or empty values clear the stored list, and the refresh drops the old labels.
        if (sensorValues == null || sensorValues.isEmpty()) {
            this.sensorValues = null;
            refreshIfNeeded();
        } else {
            // A new list is built on each call, and drawing reads this list, not the caller's map.
            this.sensorValues = new ArrayList<>();
            try {
                this.sensorValues.addAll(sensorValues.entrySet());
                Collections.sort(this.sensorValues, new Comparator<Map.Entry<Integer, ImpactSensorValue>>() {
                    @Override
                    public int compare(Map.Entry<Integer, ImpactSensorValue> o1, Map.Entry<Integer, ImpactSensorValue> o2) {
                        if (o1 == null || o2 == null) {
                            return 0;
                        }
                        return Integer.compare(o1.getKey(), o2.getKey());
                    }
                });
            } catch (Exception e) {
                // If copying or sorting throws, the list keeps whatever was added and the refresh
                // below still runs.
                e.printStackTrace();
            }
            refreshIfNeeded();
        }
    }

}
