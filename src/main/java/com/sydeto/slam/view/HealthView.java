/*
 * Draws the robot's current health errors as red boxes with labels, stacked beside the robot on
 * the map, and passes selected errors on to the map view. setHealthInfo stores the latest
 * HealthInfo and robot pose and asks for a redraw. onDraw then calls drawErrors, which names each
 * error through getErrorName, draws the label and hands it to reportError. reportError and
 * drawErrors share lastErrorText, so a label is logged and dispatched only when it differs from
 * the last one reported; drawErrors clears that text whenever the error list is empty.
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
import android.text.TextUtils;

import com.dorrinia.slamware.robot.HealthInfo;
import com.dorrinia.slamware.robot.Pose;
import com.sydeto.slam.agent.SlamCode;
import com.sydeto.slam.util.SlamLogUtils;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressLint("ViewConstructor")
public class HealthView extends AbstractSlamView {

    /**
     * Both paints get their stroke width, and the text paint its text size, recomputed from
     * getScale() on every draw, so the constructor values apply only until the first error is
     * drawn.
     */
    private final Paint textPaint;
    private final Paint bgPaint;

    private HealthInfo healthInfo;
    private Pose robotPose;
    /**
     * Holds the last label that passed through reportError, or an empty string once an empty error
     * list has been drawn.
     */
    private String lastErrorText;

    public HealthView(Context context, WeakReference<MapView> rf) {
        super(context, rf);
        bgPaint = new Paint();
        bgPaint.setColor(Color.RED);
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(1f);
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(2);
        textPaint.setStrokeWidth(1f);
    }

    private void drawErrors(Canvas canvas) {
        // Nothing is drawn until both a health snapshot and a robot pose have been set.
        if (healthInfo == null || robotPose == null) {
            return;
        }
        List<HealthInfo.BaseError> errors = healthInfo.getErrors();
        if (errors == null || errors.isEmpty()) {
            // Because the text is cleared here, an error that comes back after a clean report is
            // treated as new and reported again.
            lastErrorText = "";
            return;
        }
        try {
            // The robot's widget position anchors every label. Any exception from the conversion
            // or the drawing is caught below, so a failure ends only this pass of error drawing.
            PointF robotWidgetPoint = mapView.mapCoordinateToWidgetCoordinateF(robotPose.getX(), robotPose.getY());
            bgPaint.setStrokeWidth(1f * getScale());
            textPaint.setStrokeWidth(1f * getScale());
            textPaint.setTextSize(2f * getScale());
            // Labels end 4.4 scale units left of the robot, and each drawn label pushes the next
            // one down by 3.2 scale units. At scale 10, the first sits at robot y, the second at
            // y+32 and the third at y+64.
            float componentGapScale = 4.4f;
            float componentHeightScale = 0;
            for (HealthInfo.BaseError error : errors) {
                int componentErrorType = error.getComponentErrorType();
                int errorCode = error.getErrorCode();
                String componentString = getErrorName(componentErrorType, errorCode);
                // An error that gets no name yields an empty string, so it is neither drawn nor
                // reported and does not move the next label down.
                if (!TextUtils.isEmpty(componentString)) {
                    float componentWidth = textPaint.measureText(componentString);
                    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                    float componentHeight = fontMetrics.descent - fontMetrics.ascent;

                    // Places the box's right edge at the gap left of the robot. At scale 10 with a
                    // label 50 wide, l = x - 44 - 50.
                    float l = robotWidgetPoint.x - componentGapScale * getScale() - componentWidth;
                    float t = robotWidgetPoint.y + componentHeightScale * getScale();
                    // The top argument is t minus the line height, so the rectangle reaches one
                    // text line upward from t.
                    RectF rectF = new RectF(l, t, l + componentWidth, t - componentHeight);

                    canvas.drawRect(rectF, bgPaint);
                    // Centres the text in the box. The box middle, minus half the font's
                    // top-to-bottom span, gives the top of the text; subtracting the negative
                    // fontMetrics.top then moves down to the baseline.
                    float baseline = rectF.top + (rectF.bottom - rectF.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
                    canvas.drawText(componentString, l, baseline, textPaint);
                    componentHeightScale += 3.2f;

                    // Each drawn label is passed on during every draw, and reportError drops
                    // repeats.
                    reportError(componentErrorType, errorCode, componentString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A listed component type returns its name and ignores errorCode. Only for other types does
     * errorCode decide, and an empty string comes back when it matches neither SlamCode constant.
     */
    private String getErrorName(int componentErrorType, int errorCode) {
        switch (componentErrorType) {
            case 2049:
                return "EmergencyStop";
            case 2050:
                return "TemperatureHigh";
            case 2051:
                return "TemperatureLow";
            case 2052:
                return "RespondOverTime";
            case 2053:
                return "ControlBusDisconnect";
            case 2054:
                return "SlamReboot";
            case 2055:
                return "Brake";
            case 2056:
                return "RelocateFail";
            case 3073:
                return "PowerControlError";
            case 3074:
                return "PowerLow";
            case 3075:
                return "PowerOverCurrent";
            case 4097:
                return "MotorDisconnect";
            case 4098:
                return "MotorAlarm";
            case 4099:
                return "MotorDownError";
            case 5121:
                return "SensorBoardDisconnect";
            case 5122:
                return "BumperError";
            case 5123:
                return "CliffError";
            case 5124:
                return "SonarError";
            case 5128:
                return "MagTapeTrigger";
            case 5129:
                return "MagSelfTestFail";
            case 5130:
                return "IMUError";
            default:
                // unknown component type: fall back to the raw error code
                if (errorCode == SlamCode.CODE_MOTOR_ERROR) {
                    return "MotorError";
                } else if (errorCode == SlamCode.CODE_BATTERY_COMMUNICATE_ERROR) {
                    return "BatteryCommunicateError";
                }
                return "";
        }
    }

    private void reportError(int componentErrorType, int errorCode, String componentString) {
        // Only the most recent label is remembered, and a label equal to it is dropped without
        // logging or dispatch.
        if (TextUtils.equals(componentString, lastErrorText)) return;
        SlamLogUtils.i("health info=" + componentString);
        lastErrorText = componentString;
        // Every label that gets this far is logged, but only component type 2053 and the two
        // SlamCode error codes reach the map view. Type 2053 is dispatched with its type as the
        // code, and the other two with errorCode.
        if (componentErrorType == 2053) {
            mapView.dispatchHealthInfo(componentErrorType, componentString);
        } else if (errorCode == SlamCode.CODE_MOTOR_ERROR || errorCode == SlamCode.CODE_BATTERY_COMMUNICATE_ERROR) {
            mapView.dispatchHealthInfo(errorCode, componentString);
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawErrors(canvas);
    }

    public void setHealthInfo(HealthInfo healthInfo, Pose pose) {
        this.healthInfo = healthInfo;
        this.robotPose = pose;
        // A null healthInfo still replaces the stored snapshot but requests no redraw.
        if (healthInfo != null) {
            refreshIfNeeded();
        }
    }
}
