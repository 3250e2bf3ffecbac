/*
 * Draws two pose markers on the map: a green heading glyph for the home pose given to setHomePose,
 * and an axis marker for dockPose. The axis marker has a green Y guide, a red X guide, arrowheads
 * and a blue centre dot. Each draw method converts its pose to widget coordinates and sizes its
 * shapes from 0.18 map units turned into widget distance. Each then rotates its points about the
 * centre by the negated yaw, in degrees, plus the view's rotation. onDraw draws the heading first,
 * so the dock marker lands on top of it.
 */
package com.sydeto.slam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.dorrinia.slamware.robot.Pose;
import com.sydeto.slam.util.AngleUtils;

import java.lang.ref.WeakReference;

@SuppressLint("ViewConstructor")
public class HomeDockView extends AbstractSlamView {
    private final Paint linePaint;
    private final Paint headingPaint;
    private final Paint centerPaint;
    /**
     * Created once as a default Pose and not reassigned in this class; drawDock reads it on every
     * frame.
     */
    private final Pose dockPose = new Pose();

    private Pose homePose;

    public HomeDockView(Context context, WeakReference<MapView> rf) {
        super(context, rf);
        centerPaint = new Paint();
        centerPaint.setStrokeCap(Paint.Cap.ROUND);
        centerPaint.setColor(Color.BLUE);
        centerPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);

        headingPaint = new Paint();
        headingPaint.setColor(Color.GREEN);
        headingPaint.setAntiAlias(true);
        headingPaint.setStyle(Paint.Style.STROKE);
    }

    private void drawHeading(Canvas canvas) {
        if (homePose == null) {
            return;
        }
        try {
            float x = homePose.getX();
            float y = homePose.getY();
            float yaw = homePose.getYaw();
            // A home pose with x, y and yaw all exactly zero counts as unset and draws nothing.
            if (x == 0 && y == 0 && yaw == 0)
                return;
            PointF center = mapView.mapCoordinateToWidgetCoordinateF(x, y);
            // Every size comes from this width: a stroke of 0.4 times it, a bar half-length of 1.3
            // times it and an arm of 0.7 times that half-length. Width 20 gives a stroke of 8, a
            // bar running 26 above and 26 below the centre, and an arm of 18.2.
            float width = mapView.mapDistanceToWidgetDistance(0.18f);
            headingPaint.setStrokeWidth(width * 0.4f);
            float headArrow = width * 1.3f;
            PointF arrowTop = new PointF(center.x, center.y - headArrow);
            PointF arrowBottom = new PointF(center.x, center.y + headArrow);
            PointF arrowRight = new PointF(center.x + headArrow * 0.7f, center.y);
            Matrix matrix = new Matrix();
            // The glyph is laid out unrotated, with its arm along +x, then turned about the
            // centre; with yaw 0 and rotation 0 the points stay where they are.
            matrix.postRotate(AngleUtils.radiansToDegrees(-yaw) + rotation, center.x, center.y);
            float[] dst = {arrowTop.x, arrowTop.y, arrowBottom.x, arrowBottom.y, arrowRight.x, arrowRight.y};
            matrix.mapPoints(dst);
            // Draws the bar through the centre, then the arm from its rotated tip back to the
            // centre, which forms a T-shaped glyph.
            canvas.drawLine(dst[0], dst[1], dst[2], dst[3], headingPaint);
            canvas.drawLine(dst[4], dst[5], center.x, center.y, headingPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawDock(Canvas canvas) {
        if (dockPose == null) {
            return;
        }
        try {
            PointF center = mapView.mapCoordinateToWidgetCoordinateF(dockPose.getX(), dockPose.getY());
            float yaw = dockPose.getYaw();
            // Width 20 gives a stroke of 4, guides 30 long, arrowheads 10 long and 6 to each side,
            // and a centre dot of stroke 10.
            float width = mapView.mapDistanceToWidgetDistance(0.18f);
            float lineWidth = width * 0.2f;
            linePaint.setStrokeWidth(lineWidth);
            float guideWidth = width * 1.5f;
            PointF guideXPoint = new PointF(center.x + guideWidth, center.y);
            // Before rotation the X guide points right and the Y guide points up on screen, toward
            // negative y.
            PointF guideYPoint = new PointF(center.x, center.y - guideWidth);
            float arrowLength = width * 0.5f;
            float arrowWidth = width * 0.3f;
            PointF arrowTopPoint = new PointF(guideXPoint.x + arrowLength, guideXPoint.y);
            PointF arrowLeftPoint = new PointF(guideXPoint.x, guideXPoint.y - arrowWidth);
            PointF arrowRightPoint = new PointF(guideXPoint.x, guideXPoint.y + arrowWidth);
            PointF arrowYTopPoint = new PointF(guideYPoint.x, guideYPoint.y - arrowLength);
            PointF arrowYLeftPoint = new PointF(guideYPoint.x - arrowWidth, guideYPoint.y);
            PointF arrowYRightPoint = new PointF(guideYPoint.x + arrowWidth, guideYPoint.y);
            Matrix matrix = new Matrix();
            // Uses the same rotation as the heading glyph, so both markers turn with the view.
            matrix.postRotate(AngleUtils.radiansToDegrees(-yaw) + rotation, center.x, center.y);
            // Layout after mapping: 0-1 X guide end, 2-3 Y guide end, 4-9 X arrowhead, 10-15 Y
            // arrowhead. The arrowY* points sit on the Y guide.
            float[] dst = {guideXPoint.x, guideXPoint.y, guideYPoint.x, guideYPoint.y, arrowTopPoint.x, arrowTopPoint.y,
                    arrowLeftPoint.x, arrowLeftPoint.y, arrowRightPoint.x, arrowRightPoint.y, arrowYTopPoint.x, arrowYTopPoint.y,
                    arrowYLeftPoint.x, arrowYLeftPoint.y, arrowYRightPoint.x, arrowYRightPoint.y};
            matrix.mapPoints(dst);
            // One paint serves both guides, so the Y parts must be drawn in green before the
            // colour switches to red for the X parts.
            linePaint.setColor(Color.GREEN);
            canvas.drawLine(center.x, center.y, dst[2], dst[3], linePaint);
            Path arrowYPath = new Path();
            arrowYPath.moveTo(dst[10], dst[11]);
            arrowYPath.lineTo(dst[12], dst[13]);
            arrowYPath.lineTo(dst[14], dst[15]);
            arrowYPath.close();
            canvas.drawPath(arrowYPath, linePaint);
            linePaint.setColor(Color.RED);
            canvas.drawLine(center.x, center.y, dst[0], dst[1], linePaint);
            Path arrowPath = new Path();
            arrowPath.moveTo(dst[4], dst[5]);
            arrowPath.lineTo(dst[6], dst[7]);
            arrowPath.lineTo(dst[8], dst[9]);
            arrowPath.close();
            canvas.drawPath(arrowPath, linePaint);
            // The dot is drawn last with the round-capped centre paint, so it covers where the two
            // guides meet.
            centerPaint.setStrokeWidth(lineWidth * 2.5f);
            canvas.drawPoint(center.x, center.y, centerPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHeading(canvas);
        drawDock(canvas);
    }

    public void setHomePose(Pose homePose) {
        this.homePose = homePose;
        // Passing null clears the stored pose but requests no redraw.
        if (homePose != null) refreshIfNeeded();
    }
}
