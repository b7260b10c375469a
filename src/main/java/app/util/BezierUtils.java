package app.util;

import android.graphics.PointF;

public class BezierUtils {
    /**
     * 计算二阶贝塞尔曲线上某个比例t位置的点坐标
     * @param t 0~1（比例值，0是起点，1是终点）
     * @param p0 起点
     * @param p1 控制点
     * @param p2 终点
     * @return 比例t位置的点坐标
     */
    public static PointF quadraticBezierPoint(float t, PointF p0, PointF p1, PointF p2) {
        PointF point = new PointF();
        float temp = 1 - t;
        point.x = temp * temp * p0.x + 2 * t * temp * p1.x + t * t * p2.x;
        point.y = temp * temp * p0.y + 2 * t * temp * p1.y + t * t * p2.y;
        return point;
    }

    /**
     * 计算三阶贝塞尔曲线上某个比例t位置的点坐标
     * @param t 0~1（比例值，0是起点，1是终点）
     * @param p0 起点
     * @param p1 控制点1
     * @param p2 控制点2
     * @param p3 终点
     * @return 比例t位置的点坐标
     */
    public static PointF cubicBezierPoint(float t, PointF p0, PointF p1, PointF p2, PointF p3) {
        PointF point = new PointF();
        float temp = 1 - t;
        point.x = p0.x * temp * temp * temp + p1.x * 3 * t * temp * temp + p2.x * 3 * t * t * temp + p3.x * t * t * t;
        point.y = p0.y * temp * temp * temp + p1.y * 3 * t * temp * temp + p2.y * 3 * t * t * temp + p3.y * t * t * t;
        return point;
    }
}
