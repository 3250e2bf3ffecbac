/*
 * Draws one laser scan on the map: each valid beam end as a point, plus a translucent red polygon,
 * filled and outlined, that fans from the robot through all the beam ends. setLaserScan stores the
 * scan and requests a redraw. onDraw rebuilds the whole path from the stored scan on every pass.
 */
package com.sydeto.slam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.ViewGroup;

import com.dorrinia.slamware.robot.LaserPoint;
import com.dorrinia.slamware.robot.LaserScan;
import com.dorrinia.slamware.robot.Pose;

import java.lang.ref.WeakReference;
import java.util.Vector;

@SuppressLint("ViewConstructor")
public class LaserScanView extends AbstractSlamView {

    private final Paint pointPaint;
    private final Paint areaStrokePaint;
    private final Paint areaFillPaint;
    private LaserScan laserScan;

    public LaserScanView(Context context, WeakReference<MapView> rf, int baseColor) {
        super(context, rf);
        setLayerType(ViewGroup.LAYER_TYPE_SOFTWARE, null);
        pointPaint = new Paint();
        pointPaint.setColor(baseColor);
        pointPaint.setStrokeWidth(4f);
        pointPaint.setStyle(Paint.Style.STROKE);
        areaFillPaint = new Paint();
        areaFillPaint.setARGB(50, 150, 0, 0);
        areaFillPaint.setStrokeWidth(1f);
        areaFillPaint.setStyle(Paint.Style.FILL);
        // The fill is faint and unsmoothed, while the outline is stronger and anti-aliased.
        areaStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        areaStrokePaint.setARGB(190, 255, 0, 0);
        areaStrokePaint.setStrokeWidth(0.3f);
        areaStrokePaint.setStyle(Paint.Style.STROKE);
    }

    private void drawLaserArea(Canvas canvas) {
        if (laserScan == null) {
            return;
        }
        try {
            Path laserPath = new Path();
            // The pose stored with the scan is both the apex of the polygon and the origin of
            // every beam.
            Pose robotPose = laserScan.getPose();
            PointF robotPoint = mapView.mapCoordinateToWidgetCoordinateF(robotPose.getX(), robotPose.getY());
            laserPath.moveTo(robotPoint.x, robotPoint.y);
            Vector<LaserPoint> laserPoints = laserScan.getLaserPoints();
            for (LaserPoint laserPoint : laserPoints) {
                // Invalid beams are neither drawn nor added to the outline, so the polygon runs
                // straight from one valid end to the next.
                if (!laserPoint.isValid()) continue;
                // A beam's angle is relative to the robot's heading, so yaw is added before
                // projecting. With the robot at (1, 2), yaw 0 and a beam at angle π/2 and distance
                // 3, the end lands at (1, 5) in map coordinates.
                double lAngle = laserPoint.getAngle() + robotPose.getYaw();
                double lDist = laserPoint.getDistance();
                double lx = robotPose.getX() + lDist * Math.cos(lAngle);
                double ly = robotPose.getY() + lDist * Math.sin(lAngle);
                PointF widgetPoint = mapView.mapCoordinateToWidgetCoordinateF((float) lx, (float) ly);
                canvas.drawPoint(widgetPoint.x, widgetPoint.y, pointPaint);
                laserPath.lineTo(widgetPoint.x, widgetPoint.y);
            }
            // Returning to the robot closes the fan back at its apex.
            laserPath.lineTo(robotPoint.x, robotPoint.y);
            laserPath.close();
            // The fill goes down before the stroke, so the outline stays on top.
            canvas.drawPath(laserPath, areaFillPaint);
            canvas.drawPath(laserPath, areaStrokePaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLaserArea(canvas);
    }

    public void setLaserScan(LaserScan laserScan) {
        this.laserScan = laserScan;
        // A null scan is stored as well, but no redraw is requested.
        if (laserScan != null)
            refreshIfNeeded();
    }
}
