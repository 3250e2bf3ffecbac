package com.dorrinia.slamware.geometry;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class Line {
    private final int segmentId;
    private final PointF startPoint;
    private final PointF endPoint;

    public Line(PointF startPoint, PointF endPoint) {
        this(0, startPoint, endPoint);
    }

    public Line(int segmentId, PointF startPoint, PointF endPoint) {
        this.segmentId = segmentId;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public int getSegmentId() {
        return segmentId;
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    public PointF getEndPoint() {
        return endPoint;
    }
}
