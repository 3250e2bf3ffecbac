/*
 * An overlay that draws the robot at its current pose. It draws a translucent disc with a radius
 * of 0.18 map units, a filled red dart pointing along the heading, and white lines across the
 * dart. drawDevice maps the pose to widget coordinates and builds the dart's points as if the
 * robot faced screen right. It then rotates them about the centre by the negated yaw plus the
 * view's summed rotation. setDevicePose stores a new pose and asks for a redraw unless the map is
 * sliding. The disc scales with the map, because its radius is converted from map distance each
 * frame.
 */
package com.sydeto.slam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.dorrinia.slamware.robot.Pose;
import com.sydeto.slam.util.AngleUtils;

import java.lang.ref.WeakReference;

@SuppressLint("ViewConstructor")
public class DeviceView extends AbstractSlamView {

    private final Paint outlinePaint;
    private final Paint fillPaint;
    private final Paint axisPaint;
    /**
     * Starts with a default Pose, so a robot is drawn before the first update arrives.
     */
    private Pose pose = new Pose();

    public DeviceView(Context context, WeakReference<MapView> wkMapView) {
        super(context, wkMapView);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This paint keeps the default fill style, so the dart is filled in red rather than
        // outlined.
        outlinePaint.setColor(0xFFFF0000);

        fillPaint = new Paint();
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        //半透明
        fillPaint.setColor(0xC09898FE);

        axisPaint = new Paint();
        axisPaint.setColor(0xFFFFFFFF);
        axisPaint.setStrokeWidth(1.0f);
    }

    private void drawDevice(Canvas canvas) {
        if (pose == null) {
            return;
        }
        try {
            float x = pose.getX();
            float y = pose.getY();
            float angle = pose.getYaw();
            //世界坐标转画面坐标
            PointF ptWidget = mapView.mapCoordinateToWidgetCoordinateF(x, y);
            float radius = mapView.mapDistanceToWidgetDistance(0.18F);
            // A round-capped point with stroke width 2r draws a filled disc of radius r.
            fillPaint.setStrokeWidth(radius * 2);
            canvas.drawPoint(ptWidget.x, ptWidget.y, fillPaint);
            // With r = 40, the tip is (cx+40, cy), the sides are (cx-10, cy∓24), and the rear
            // notch is (cx-20, cy).
            float leftX = radius * 0.25F;
            //+-距离大概值
            float distanceY = 0.6F * radius;
            PointF ptLeft = new PointF(ptWidget.x - leftX, ptWidget.y - distanceY);
            PointF ptRight = new PointF(ptWidget.x - leftX, ptWidget.y + distanceY);
            PointF ptTop = new PointF(ptWidget.x + radius, ptWidget.y);
            PointF ptBottom = new PointF(ptWidget.x - 2 * leftX, ptWidget.y);

            Matrix m = new Matrix();
            // Positive degrees turn clockwise on screen, so the yaw is negated. Yaw π/2 with no
            // view rotation gives -90, which turns the tip from screen right to screen up.
            m.postRotate(AngleUtils.radiansToDegrees(-angle) + rotation, ptWidget.x, ptWidget.y);

            float[] fBuf = new float[]{
                    ptTop.x, ptTop.y, ptLeft.x, ptLeft.y, ptBottom.x, ptBottom.y, ptRight.x, ptRight.y
            };
            m.mapPoints(fBuf);

            Path ptChassisOutline = new Path();
            ptChassisOutline.moveTo(fBuf[0], fBuf[1]);
            ptChassisOutline.lineTo(fBuf[2], fBuf[3]);
            ptChassisOutline.lineTo(fBuf[4], fBuf[5]);
            ptChassisOutline.lineTo(fBuf[6], fBuf[7]);
            ptChassisOutline.lineTo(fBuf[0], fBuf[1]);
            canvas.drawPath(ptChassisOutline, outlinePaint);

            // White lines run from the tip to the rear notch and from each side point to the
            // centre.
            canvas.drawLine(fBuf[0], fBuf[1], fBuf[4], fBuf[5], axisPaint);
            canvas.drawLine(fBuf[2], fBuf[3], ptWidget.x, ptWidget.y, axisPaint);
            canvas.drawLine(fBuf[6], fBuf[7], ptWidget.x, ptWidget.y, axisPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDevice(canvas);
    }

    /**
     * A null pose is stored, which hides the robot on a later draw, but it does not request that
     * redraw itself.
     */
    public void setDevicePose(Pose pose) {
        this.pose = pose;
        if (pose != null) {
            refreshIfNeeded();
        }
    }
}
