/*
 * Builds a closed outline from a list of contour points. buildCurve derives extra control points
 * from its input. interpolateClosed then walks the resulting polygon edge by edge, including the
 * edge back to the first point, and interpolateSegment inserts evenly spaced points on each edge,
 * shifted vertically by a percentage of that edge's height. Input points keep their kind, and
 * derived and inserted points get 37 or 43.
 */
package app.beauty;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class CurvePoint {
    public PointF point;
    public final int kind;

    public CurvePoint(PointF point, int kind) {
        this.point = point;
        this.kind = kind;
    }

    public PointF getPoint() {
        return point;
    }

    public int getKind() {
        return kind;
    }

    /**
     * Returns from followed by steps points strictly between from and to, without to itself, which
     * the next segment supplies. Point j sits at fraction (j+1)/(steps+1): with steps 3 from x=0
     * to x=40, x is 10, 20 and 30.
     */
    public static List<CurvePoint> interpolateSegment(CurvePoint from, final CurvePoint to,
                                                      final int steps, final int cornerRadius, final boolean isFirst) {
        final List<CurvePoint> result = new ArrayList<>();
        final float deltaX = from.point.x - to.point.x;
        final float deltaY = from.point.y - to.point.y;

        result.add(from);
        for (int j = 0; j < steps; j++) {
            final PointF point = new PointF();
            point.x = from.point.x - deltaX / (float) (steps + 1) * ((float) j + 1.0f);
            point.y = from.point.y - deltaY / (float) (steps + 1) * ((float) j + 1.0f);
            // The shift is cornerRadius percent of |deltaY|. It is subtracted when the edge runs
            // toward larger x (deltaX < 0) and added when it runs toward smaller x or isFirst is
            // set. deltaX 0 without isFirst gets no shift. deltaY 50 with cornerRadius 10 shifts y
            // by 5.
            if (deltaX < 0 && !isFirst) {
                point.y = point.y - Math.abs(deltaY)/100.f * cornerRadius;
            }else if (deltaX > 0 || isFirst) {
                point.y = point.y + Math.abs(deltaY)/100.f * cornerRadius;
            }
            result.add(new CurvePoint(point, 43));
        }
        return result;
    }

    /**
     * Returns null for null or empty input. Otherwise it reads indices 0, size/2, 3 and 4, so it
     * needs at least five points.
     */
    public static List<CurvePoint> buildCurve(List<CurvePoint> backupPoints, int steps, int cornerRadius) {
        if (backupPoints == null || backupPoints.size() == 0){
            return null;
        }
        final List<CurvePoint> list2 = new ArrayList<>();



        // Offset from the middle point to the first point. point0 lies 20% of that offset beyond
        // the middle, on the side away from the first point: first (0,0) and middle (100,0) give x
        // = 120.
        float deltaxFirstPoint = backupPoints.get(0).point.x - backupPoints.get(backupPoints.size()/2).point.x;
        float deltayFirstPoint = backupPoints.get(0).point.y - backupPoints.get(backupPoints.size()/2).point.y;

        final CurvePoint point0 = new CurvePoint(new PointF(
        backupPoints.get(backupPoints.size()/2).point.x + (float) (-deltaxFirstPoint * .20),
                (float) (backupPoints.get(backupPoints.size()/2).point.y + (float) (-deltayFirstPoint * .20))
        ), 37);
        list2.add(backupPoints.get(0));
        // x moves 20% along the offset and y moves 120% against it. First (0,0) and middle
        // (100,50) give (-20,60).
        list2.add(new CurvePoint(new PointF(
                backupPoints.get(0).point.x + (float) (deltaxFirstPoint * .20),
                        (float) (backupPoints.get(0).point.y + (float) (-deltayFirstPoint * 1.20))
                ), 37));

        // add middle points
        for (int i = backupPoints.size() - 1; i > (backupPoints.size()/2); i--) {
            final PointF p2 = new PointF(
                    backupPoints.get(i).point.x + (float) (1.5 * (backupPoints.get(i).point.x - backupPoints.get(backupPoints.size() - i).point.x)),
                    backupPoints.get(i).point.y + 2 * (backupPoints.get(i).point.y - backupPoints.get(backupPoints.size() - i).point.y)
            );
            list2.add(new CurvePoint(p2, 43));
        }

        list2.add(point0);
        // Input points 3 and 4 are appended as they are, and the closing edge then joins the last
        // of them back to the first point.
        list2.addAll(backupPoints.subList(3, 5));
        // With isFirst true, every inserted point takes the added shift, whatever the edge's
        // direction.
        return interpolateClosed(list2, steps, cornerRadius, true);
    }

    /**
     * Needs a non-empty list and returns size × (steps + 1) points. A single point yields steps +
     * 1 copies of itself, because its closing edge starts and ends there.
     */
    public static List<CurvePoint> interpolateClosed(final List<CurvePoint> contourPoints,
                                                     final int steps,
                                                     final int cornerRadius, final boolean isFirst) {
        final List<CurvePoint> list2 = new ArrayList<>();
        for (int i = 0; i < contourPoints.size() - 1; i++) {
            list2.addAll(interpolateSegment(contourPoints.get(i), contourPoints.get(i + 1), steps,  cornerRadius, isFirst));
        }
        list2.addAll(interpolateSegment(contourPoints.get(contourPoints.size() - 1), contourPoints.get(0), steps,  cornerRadius, isFirst));
        return list2;
    }
}
