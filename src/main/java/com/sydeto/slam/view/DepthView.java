/*
 * An overlay that marks one depth reading on the map as a dot. It takes the middle value of the
 * depth array as a distance along the robot's heading and draws the point that lies that far ahead
 * of the pose. Nothing is drawn when the array is empty, the pose is null, or the reading is
 * outside 0.3 to 3.0.
 */
package com.sydeto.slam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.dorrinia.slamware.robot.Pose;

import java.lang.ref.WeakReference;

@SuppressLint("ViewConstructor")
public class DepthView extends AbstractSlamView {

    private float[] depths;
    private Pose pose;
    private Paint paint;

    public DepthView(Context context, WeakReference<MapView> wkMapView) {
        super(context, wkMapView);
    }

    private void drawDepthPoint(Canvas canvas) {
        if (depths == null || depths.length == 0) {
            return;
        }
        if (pose == null) {
            return;
        }
        try {
            // Stroke width follows the view scale; a scale of 1.5 gives 3.
            paint.setStrokeWidth(2.0F * scale);
            // Only the middle sample is used: index 2 of five values, and also index 2 of four.
            float distance = depths[depths.length / 2];
            if (!(distance >= 0.3f && distance <= 3.0f)) {
                return;
            }
            // Moves the distance along the yaw in map coordinates. Yaw 0 with distance 2 puts the
            // point 2 units along +x from the pose, and yaw π/2 puts it along +y.
            double angle = pose.getYaw();
            double x_d = distance * Math.cos(angle);
            double y_d = distance * Math.sin(angle);
            float x_world = (float) (pose.getX() + x_d);
            float y_world = (float) (pose.getY() + y_d);
            PointF ptWidget = mapView.mapCoordinateToWidgetCoordinateF(x_world, y_world);
            canvas.drawPoint(ptWidget.x, ptWidget.y, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDepthPoint(canvas);
    }
}
