package com.veltatix.engine.util;

import android.graphics.PointF;

import com.meicam.sdk.NvsPosition2D;

/**
 * Plane geometry helpers on NvsPosition2D points in float arithmetic. They compute the distance
 * between two points, the centre of the circle through three points, and the foot of the
 * perpendicular from a point to a line. The last finds a point at a given distance from one end of
 * a segment along its line, using the distance helper to pick between two candidates.
 */
public class NvLineTool {
    /**
     * 方法描述  求两点间的距离
     *
     * @param a 点
     * @param b 点
     * @return 距离
     */
    public static float twoPointDistance(NvsPosition2D a, NvsPosition2D b) {
        // Euclidean distance, e.g. (0,0) and (3,4) give 5.
        return (float) Math.sqrt(((a.x - b.x) * (a.x - b.x)) + ((a.y - b.y) * (a.y - b.y)));
    }

    /**
     * 方法描述  求外接圆
     *
     * @param p1 外接圆上的点
     * @param p2 外接圆上的点
     * @param p3 外接圆上的点
     * @return 圆心坐标
     */
    public static PointF calculateExcircle(NvsPosition2D p1, NvsPosition2D p2, NvsPosition2D p3) {
        // 各点到原点距离的平方
        float s1 = (p1.x * p1.x) + (p1.y * p1.y);
        float s2 = (p2.x * p2.x) + (p2.y * p2.y);
        float s3 = (p3.x * p3.x) + (p3.y * p3.y);

        // k is zero when the three points are collinear; float division by zero then yields
        // infinite or NaN coordinates instead of an exception.
        float k = ((p3.y - p2.y) * p1.x) + ((p1.y - p3.y) * p2.x) + ((p2.y - p1.y) * p3.x);
        float x = ((s2 - s3) * p1.y) + ((s3 - s1) * p2.y) + ((s1 - s2) * p3.y);
        float doubleK = k * 2.0F;
        // Worked case: (0,0), (2,0), (0,2) give s1=0, s2=4, s3=4, k=-4, doubleK=-8, x=-8 and y=1,
        // so the centre is (1,1).
        float y = (((s3 - s2) * p1.x) + ((s1 - s3) * p2.x) + ((s2 - s1) * p3.x)) / doubleK;

        // 外接圆圆心坐标(x/2k, y/2k)
        return new PointF(x / doubleK, y);
    }

    /**
     * 方法描述  求点到直线的垂点坐标
     *
     * @param p1 直线上的点
     * @param p2 直线上的点
     * @param p3 要投影的点
     * @return 投影点坐标
     */
    public static PointF pedalPoint(NvsPosition2D p1, NvsPosition2D p2, NvsPosition2D p3) {
        // 直线方程 a*x + b*y + c = 0
        float a = p2.y - p1.y;
        float b = p1.x - p2.x;
        float c = (p2.x * p1.y) - (p1.x * p2.y);
        float bb = b * b;
        float x = (p3.x * bb) - (a * b * p3.y) - (a * c);
        float aa = a * a;
        float sum = bb + aa;
        float y = ((-a * b * p3.x) + (aa * p3.y) - (b * c)) / sum;
        // Worked case: line (0,0)-(2,0) and point (1,3) give a=0, b=-2, c=0, x=4, sum=4, y=0, so
        // the foot is (1,0). sum is zero if p1 equals p2.
        return new PointF(x / sum, y);
    }

    /**
     * 方法描述 求点1 点2 连线的延长线上距点2 d 距离的点的坐标(投影点外接圆半径后,继续延长1/4弧长与圆心的连线交于圆的点坐标)
     *
     * @param pointLeft  视频左边中点坐标
     * @param pointRight 视频右边中点坐标
     * @param pRadius    距离点2 d 距离
     * @return 连线与圆的交点
     */
    public static NvsPosition2D calculateIntersection(NvsPosition2D pointLeft, NvsPosition2D pointRight, float pRadius) {
        // 分别为交点1的坐标， 交点2的坐标
        NvsPosition2D point1 = new NvsPosition2D(0, 0);
        NvsPosition2D point2 = new NvsPosition2D(0, 0);
        // A vertical line has no slope, so the point is placed straight up or down from pointRight
        // by pRadius, on pointLeft's side. If both points coincide, diff is 0 and the result is
        // NaN.
        if (pointLeft.x == pointRight.x) {
            NvsPosition2D intersectionPoint = new NvsPosition2D(0, 0);
            float diff = pointLeft.y - pointRight.y;
            float sign = diff / Math.abs(diff);
            intersectionPoint.x = pointRight.x;
            intersectionPoint.y = pointRight.y + (sign * pRadius);
            return intersectionPoint;
        }
        if (pointLeft.y == pointRight.y) {
            NvsPosition2D intersectionPoint = new NvsPosition2D(0, 0);
            float diff = pointLeft.x - pointRight.x;
            float sign = diff / Math.abs(diff);

            intersectionPoint.x = pointRight.x + (sign * pRadius);
            intersectionPoint.y = pointRight.y;
            return intersectionPoint;
        }
        // 按连线的斜率求两个交点的x坐标
        point1.x = (float) (pointRight.x + Math.sqrt((pRadius * pRadius) / (1 + ((pointRight.y - pointLeft.y) / (pointRight.x - pointLeft.x)) * ((pointRight.y - pointLeft.y) / (pointRight.x - pointLeft.x)))));
        point2.x = (float) (pointRight.x - Math.sqrt((pRadius * pRadius) / (1 + ((pointRight.y - pointLeft.y) / (pointRight.x - pointLeft.x)) * ((pointRight.y - pointLeft.y) / (pointRight.x - pointLeft.x)))));

        point1.y = pointLeft.y + (((point1.x - pointLeft.x) * (pointRight.y - pointLeft.y)) / (pointRight.x - pointLeft.x));
        point2.y = pointLeft.y + (((point2.x - pointLeft.x) * (pointRight.y - pointLeft.y)) / (pointRight.x - pointLeft.x));
        // Of the two candidates the one nearer pointLeft is returned, ties going to point1. In the
        // example above, (6,8) and (0,0) lie 10 and 0 from pointLeft, so (0,0) is returned.
        if (NvLineTool.twoPointDistance(pointLeft, point1) > NvLineTool.twoPointDistance(pointLeft, point2)) {
            return point2;
        } else {
            return point1;
        }
    }
}
