/*
 * Turns raw Android touch events into map gestures (a tap, a one-finger drag, or a two-finger
 * scale and rotate) and reports them to a listener. Each call to onTouchEvent first runs
 * updateTouchState, which moves the current pointer positions into the previous-point fields,
 * reads new ones and classifies the event. The action switch then uses those fields to work out
 * deltas and call the listener. The point fields, pointer count, timing fields and multiTouched
 * carry over between calls, so the events of one gesture must arrive in order until ACTION_UP or
 * ACTION_CANCEL clears them through resetState.
 */
package com.sydeto.slam.view;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sydeto.slam.util.SlamLogUtils;

public class MapGestureDetector {

    /**
     * onMapSlide(true) fires on the first ACTION_MOVE of a drag or pinch, and onMapSlide(false)
     * fires on every ACTION_UP and ACTION_CANCEL.
     */
    public interface MapGestureListener {

        void onMapClick(MotionEvent event);

        void onMapMove(int dx, int dy);

        /**
         * 缩放比例、旋转弧度
         *
         * @param center 中心点坐标
         * @param scale  缩放数率
         * @param radians 旋转弧度（一圈为2*pi）
         */
        void onMapScaleAndRotate(PointF center, float scale, float radians);

        void onMapSlide(boolean slide);
    }

    /**
     * Holds the class of the latest event; MOVE is the only value that updateTouchState keeps on
     * later single-finger events.
     */
    private int gestureState = GESTURE_STATE_NONE;
    private static final int GESTURE_STATE_NONE = 0;
    private static final int GESTURE_STATE_ONE_FINGER = 1;
    private static final int GESTURE_STATE_TWO_FINGERS = 2;
    private static final int GESTURE_STATE_MOVE = 3;

    private boolean multiTouched = false;

    private final MapGestureListener listener;

    /**
     * Set only when the first finger goes down (previous count 0), then reused for every later
     * event of the gesture; the second index is set when the count goes from 1 to 2.
     */
    private int firstPointerIndex;
    private int secondPointerIndex;

    /**
     * The count from the previous event; comparing it with the new count is how a finger going
     * down is detected.
     */
    private int pointerCount;

    /**
     * Counts ACTION_MOVE events since ACTION_DOWN; ACTION_UP compares it with the caller's
     * moveCount.
     */
    private int touchMoveCount;

    private final PointF currentPoint;
    private final PointF previousPoint;
    /**
     * Touch-down position, the centre of the 10 px tap radius.
     */
    private final PointF tapStartPoint = new PointF();

    private final PointF currentSecondPoint;
    private final PointF previousSecondPoint;

    private long eventTime;
    private long tapStartTime;

    public MapGestureDetector(MapGestureListener listener, View view) {
        this.listener = listener;
        currentPoint = new PointF(0, 0);
        previousPoint = new PointF(0, 0);
        currentSecondPoint = new PointF(0, 0);
        previousSecondPoint = new PointF(0, 0);
    }

    private int updateTouchState(MotionEvent event) {
        final int previousPointerCount = pointerCount;
        pointerCount = event.getPointerCount();
        eventTime = SystemClock.uptimeMillis();
        switch (pointerCount) {
            case 0:
                return GESTURE_STATE_NONE;
            case 1:
                if (previousPointerCount == 0) {
                    firstPointerIndex = event.findPointerIndex(event.getPointerId(0));
                    tapStartTime = eventTime;
                }
                // Shifting current to previous before reading the new position makes dx/dy the
                // step between consecutive events.
                previousPoint.set(currentPoint.x, currentPoint.y);
                currentPoint.set(event.getX(firstPointerIndex), event.getY(firstPointerIndex));
                // On the first event, previous is set equal to current so the first delta is zero
                // instead of a jump from (0,0).
                if (previousPointerCount == 0) {
                    previousPoint.set(currentPoint.x, currentPoint.y);
                    tapStartPoint.set(currentPoint.x, currentPoint.y);
                }
                // Once a drag has started, it stays a drag until resetState on ACTION_UP or
                // ACTION_CANCEL, even if the finger pauses.
                if (this.gestureState == GESTURE_STATE_MOVE) {
                    return this.gestureState;
                } else {
                    // For example, down at (100,100): a move to (106,108) is exactly 10 px away
                    // and stays a possible tap, while (106,109) is about 10.6 px and becomes MOVE.
                    float distance = distance(currentPoint, tapStartPoint);
                    if (previousPointerCount == 1) {
                        final boolean slightMotion = Math.abs(distance) <= 10.0f;
                        // A tap needs at most 10 px from touch-down, no second finger so far, and
                        // at most 500 ms since touch-down. Any other single-finger motion becomes
                        // a drag.
                        if (slightMotion & !multiTouched) {
                            // A finger held still for more than 500 ms gives NONE, so its
                            // ACTION_UP reports no click.
                            return eventTime - tapStartTime <= 500
                                    ? GESTURE_STATE_ONE_FINGER
                                    : GESTURE_STATE_NONE;
                        }
                    }
                    if (previousPointerCount == 1) {
                        return GESTURE_STATE_MOVE;
                    }
                    // Reached when the previous count was 0 (the down event itself) or 2 (a finger
                    // just lifted from a pinch).
                    return GESTURE_STATE_NONE;
                }
            case 2:
                // On the 1-to-2 change, previousSecondPoint is seeded from current as well, so the
                // first pinch step has no scale or rotation.
                if (previousPointerCount == 1) {
                    secondPointerIndex = event.findPointerIndex(event.getPointerId(1));
                }
                previousPoint.set(currentPoint.x, currentPoint.y);
                previousSecondPoint.set(currentSecondPoint.x, currentSecondPoint.y);
                currentPoint.set(event.getX(firstPointerIndex), event.getY(firstPointerIndex));
                currentSecondPoint.set(event.getX(secondPointerIndex), event.getY(secondPointerIndex));

                if (previousPointerCount == 1) {
                    previousSecondPoint.set(currentSecondPoint.x, currentSecondPoint.y);
                }
                return GESTURE_STATE_TWO_FINGERS;
            // Three or more fingers give NONE, so neither a drag nor a pinch is reported.
            default:
                return GESTURE_STATE_NONE;
        }
    }

    private float distance(PointF lhs, PointF rhs) {
        return (float) Math.sqrt(Math.pow(lhs.x - rhs.x, 2) +
                Math.pow(lhs.y - rhs.y, 2));
    }

    /**
     * Unit vector pointing from rhs to lhs; coincident points give (0,0), which atan2 maps to
     * angle 0.
     */
    private PointF direction(PointF lhs, PointF rhs) {
        float dist = distance(lhs, rhs);
        if (dist == 0) {
            return new PointF();
        }
        return new PointF((lhs.x - rhs.x) / dist, (lhs.y - rhs.y) / dist);
    }

    private void resetState() {
        gestureState = GESTURE_STATE_NONE;
        currentPoint.set(0, 0);
        previousPoint.set(0, 0);
        currentSecondPoint.set(0, 0);
        previousSecondPoint.set(0, 0);
        firstPointerIndex = 0;
        secondPointerIndex = 0;
        pointerCount = 0;
        eventTime = 0;
        tapStartTime = 0;
    }

    public boolean onTouchEvent(MotionEvent event, int moveCount) {
        // Classification runs before the action switch so that each case reads points already
        // updated for this event.
        gestureState = updateTouchState(MotionEvent.obtain(event));
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                SlamLogUtils.i("MotionEvent.ACTION_DOWN");
                //手指多种情况
                multiTouched = false;
                touchMoveCount = 0;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                //用于结合move去除缩放时移动的情况
                multiTouched = true;
                break;

            case MotionEvent.ACTION_MOVE:
                SlamLogUtils.i("MotionEvent.ACTION_MOVE");
                touchMoveCount++;
                if (gestureState == GESTURE_STATE_MOVE) {
                    if (touchMoveCount == 1) {
                        listener.onMapSlide(true);
                    }
                    // Rounded per event, so sub-pixel motion in a single step is reported as 0.
                    int dx = Math.round(currentPoint.x - previousPoint.x);
                    int dy = Math.round(currentPoint.y - previousPoint.y);
                    listener.onMapMove(dx, dy);
                } else if (gestureState == GESTURE_STATE_TWO_FINGERS) {
                    if (touchMoveCount == 1) {
                        listener.onMapSlide(true);
                    }
                    float previousDistance = distance(previousPoint, previousSecondPoint);
                    float currentDistance = distance(currentPoint, currentSecondPoint);
                    // For example, fingers 200 px apart then 220 px apart give a factor of 1.1.
                    float scaleFactor = currentDistance / previousDistance;
                    //上一次两指位置的中点
                    PointF center = new PointF((previousPoint.x + previousSecondPoint.x) / 2f,
                            (previousPoint.y + previousSecondPoint.y) / 2f);
                    PointF currentDirection = direction(currentPoint, currentSecondPoint);
                    PointF previousDirection = direction(previousPoint, previousSecondPoint);
                    // Change in the angle of the finger-to-finger line, in radians: a previous
                    // direction (1,0) has angle 0, and a current direction (0,1) has angle pi/2,
                    // so the rotation is pi/2.
                    float angle = (float) (Math.atan2(currentDirection.y, currentDirection.x)
                            - Math.atan2(previousDirection.y, previousDirection.x));
                    listener.onMapScaleAndRotate(center, scaleFactor, angle);
                }
                break;

            case MotionEvent.ACTION_UP:
                SlamLogUtils.i("MotionEvent.ACTION_UP");
                // A click needs the up event itself to classify as ONE_FINGER (within 10 px and
                // 500 ms of touch-down, no second finger) and at least moveCount move events.
                if (gestureState == GESTURE_STATE_ONE_FINGER && touchMoveCount >= moveCount) {
                    SlamLogUtils.i("onMapTap()");
                    listener.onMapClick(event);
                }
                multiTouched = false;
                // Clears every field so the next ACTION_DOWN starts from previous count 0.
                resetState();
                listener.onMapSlide(false);
                break;

            case MotionEvent.ACTION_CANCEL:
                // Ends the gesture as ACTION_UP does, but reports no tap.
                multiTouched = false;
                resetState();
                listener.onMapSlide(false);
                break;
        }

        return true;
    }

}
