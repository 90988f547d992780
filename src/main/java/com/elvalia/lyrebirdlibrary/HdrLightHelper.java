/*
 * Holds a fixed list of colour presets loaded from raw resources, and declares two native Bitmap
 * operations. The static fillValue turns a set of control points into a 256-entry lookup table by
 * solving for a natural cubic spline and evaluating it at each integer input. The list is built
 * once in the constructor and has no other state.
 */
package com.elvalia.lyrebirdlibrary;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import app.effect.CurvePoint;
import app.effect.SmoothInitTask;

import com.norrorix.beautycamera.R;

public class HdrLightHelper {
    public ArrayList<SmoothInitTask> filters;

    /**
     * Each create call reads one raw resource, and list position is the preset's index: 49
     * entries, from original at 0 to ember at 48, so inserting or reordering shifts every later
     * index.
     */
    public HdrLightHelper(Context context) {
        // The list is filled in a local and then assigned, so the field is set only after every
        // create call has returned.
        ArrayList<SmoothInitTask> filters = new ArrayList<>();
        filters.add(SmoothInitTask.create(context, R.raw.original));
        filters.add(SmoothInitTask.create(context, R.raw.warm));
        filters.add(SmoothInitTask.create(context, R.raw.cool));
        filters.add(SmoothInitTask.create(context, R.raw.faded));
        filters.add(SmoothInitTask.create(context, R.raw.contrast));
        filters.add(SmoothInitTask.create(context, R.raw.bright));
        filters.add(SmoothInitTask.create(context, R.raw.dark));
        filters.add(SmoothInitTask.create(context, R.raw.matte));
        filters.add(SmoothInitTask.create(context, R.raw.vintage));
        filters.add(SmoothInitTask.create(context, R.raw.sepia));
        filters.add(SmoothInitTask.create(context, R.raw.cross));
        filters.add(SmoothInitTask.create(context, R.raw.teal_orange));
        filters.add(SmoothInitTask.create(context, R.raw.rose));
        filters.add(SmoothInitTask.create(context, R.raw.green));
        filters.add(SmoothInitTask.create(context, R.raw.magenta));
        filters.add(SmoothInitTask.create(context, R.raw.yellow));
        filters.add(SmoothInitTask.create(context, R.raw.blue_shadow));
        filters.add(SmoothInitTask.create(context, R.raw.golden));
        filters.add(SmoothInitTask.create(context, R.raw.punch));
        filters.add(SmoothInitTask.create(context, R.raw.high_key));
        filters.add(SmoothInitTask.create(context, R.raw.low_key));
        filters.add(SmoothInitTask.create(context, R.raw.lifted));
        filters.add(SmoothInitTask.create(context, R.raw.crushed));
        filters.add(SmoothInitTask.create(context, R.raw.warm_fade));
        filters.add(SmoothInitTask.create(context, R.raw.cool_fade));
        filters.add(SmoothInitTask.create(context, R.raw.warm_contrast));
        filters.add(SmoothInitTask.create(context, R.raw.cool_contrast));
        filters.add(SmoothInitTask.create(context, R.raw.warm_matte));
        filters.add(SmoothInitTask.create(context, R.raw.cool_matte));
        filters.add(SmoothInitTask.create(context, R.raw.rose_fade));
        filters.add(SmoothInitTask.create(context, R.raw.green_fade));
        filters.add(SmoothInitTask.create(context, R.raw.bright_warm));
        filters.add(SmoothInitTask.create(context, R.raw.bright_cool));
        filters.add(SmoothInitTask.create(context, R.raw.dark_warm));
        filters.add(SmoothInitTask.create(context, R.raw.dark_cool));
        filters.add(SmoothInitTask.create(context, R.raw.soft_warm));
        filters.add(SmoothInitTask.create(context, R.raw.soft_cool));
        filters.add(SmoothInitTask.create(context, R.raw.dusk));
        filters.add(SmoothInitTask.create(context, R.raw.dawn));
        filters.add(SmoothInitTask.create(context, R.raw.forest));
        filters.add(SmoothInitTask.create(context, R.raw.ocean));
        filters.add(SmoothInitTask.create(context, R.raw.cyan));
        filters.add(SmoothInitTask.create(context, R.raw.amber));
        filters.add(SmoothInitTask.create(context, R.raw.lilac));
        filters.add(SmoothInitTask.create(context, R.raw.steel));
        filters.add(SmoothInitTask.create(context, R.raw.sunny));
        filters.add(SmoothInitTask.create(context, R.raw.retro));
        filters.add(SmoothInitTask.create(context, R.raw.frost));
        filters.add(SmoothInitTask.create(context, R.raw.ember));
        this.filters = filters;
    }

    public static native void applyAdjustment(Bitmap bitmap, int[] curve0, int[] curve1, int[] curve2, int[] curve3, int intParam0, int intParam1, int intParam2, float floatParam0, float floatParam1, float floatParam2, float floatParam3, float floatParam4, int intParam3, float floatParam5, float floatParam6, float floatParam7, int intParam4, int intParam5, int intParam6, int intParam7, float floatParam8);

    public static native void renderPlasma2(Bitmap bitmap, int intParam0, int intParam1, float floatParam0, float floatParam1, int intParam2, float floatParam2, float floatParam3, int intParam3);

    /**
     * Fills a 256-entry lookup table with a natural cubic spline through the given points,
     * clamping each value to 0..255.
     */
    public static void fillValue(CurvePoint[] pts, int[] y2) {
        // Each row of d holds the sub-diagonal, diagonal and super-diagonal of a tridiagonal
        // system, and b holds its right-hand side. Rows 0 and n-1 are just diagonal 1 with b 0,
        // which forces the second derivative to zero at both ends. Points must have strictly
        // increasing x, because every interval width is used as a divisor. With one point no
        // segment exists, and y2 is left untouched.
        int n = pts.length;
        double[][] d = new double[n][3];
        double[] b = new double[n];
        d[0][1] = 1.0d;
        int i = 1;
        int last;
        while (true) {
            last = n - 1;
            if (i >= last) {
                break;
            }
            // An interior row is h_prev/6, (h_prev+h_next)/3 and h_next/6, with the slope
            // difference of its two adjacent segments on the right-hand side.
            d[i][0] = (pts[i].x - pts[i - 1].x) / 6.0d;
            d[i][1] = (pts[i + 1].x - pts[i - 1].x) / 3.0d;
            d[i][2] = (pts[i + 1].x - pts[i].x) / 6.0d;
            b[i] = (((double) (pts[i + 1].y - pts[i].y)) / ((double) (pts[i + 1].x - pts[i].x))) - (((double) (pts[i].y - pts[i - 1].y)) / ((double) (pts[i].x - pts[i - 1].x)));
            i++;
        }
        d[last][1] = 1.0d;
        // Forward elimination of the tridiagonal system
        for (int row = 1; row < n; row++) {
            // Clears the sub-diagonal row by row. Row last has a zero sub-diagonal, so its factor
            // is 0 and it stays unchanged.
            double factor = d[row][0] / d[row - 1][1];
            d[row][1] = d[row][1] - (d[row - 1][2] * factor);
            d[row][0] = 0.0d;
            b[row] = b[row] - (b[row - 1] * factor);
        }
        // Backward elimination
        for (int row = n - 2; row >= 0; row--) {
            // Clears the super-diagonal from the bottom up. d[row + 1][0] is already zero after
            // the forward pass, so the diagonal is unchanged here and only b is updated.
            double factor = d[row][2] / d[row + 1][1];
            d[row][1] = d[row][1] - (d[row + 1][0] * factor);
            d[row][2] = 0.0d;
            b[row] = b[row] - (b[row + 1] * factor);
        }
        double[] x = new double[n];
        for (int row = 0; row < n; row++) {
            // The matrix is now diagonal, so each x is one spline second derivative. With two
            // points, both are 0 and the curve is a straight line.
            x[row] = b[row] / d[row][1];
        }
        for (int seg = 0; seg < pts.length - 1; seg++) {
            CurvePoint pC = pts[seg];
            CurvePoint cC = pts[seg + 1];
            // Inputs below the first point's x are held flat at its y.
            if (seg == 0 && pC.x > 0) {
                for (int k = 0; k < pC.x; k++) {
                    if (k < 256) {
                        y2[k] = (int) Math.round((double) pC.y);
                        if (y2[k] < 0) {
                            y2[k] = 0;
                        }
                        if (y2[k] > 255) {
                            y2[k] = 255;
                        }
                    }
                }
            }
            int k = pC.x;
            while (k < cC.x) {
                // Evaluates y = s*y0 + t*y1 + ((s^3-s)*M0 + (t^3-t)*M1)*h^2/6. For two points
                // (0,0) and (255,255), M is 0 and y2[k] = k exactly. At a segment midpoint, t = s
                // = 0.5, so the linear value is reduced by 0.375*(M0+M1)*h^2/6.
                double t = ((double) (k - pC.x)) / ((double) (cC.x - pC.x));
                double s = 1.0d - t;
                double h = cC.x - pC.x;
                double y0 = pC.y;
                double y1 = cC.y;
                double startTerm = (((s * s) * s) - s) * x[seg];
                double value = (((((t * t) * t) - t) * x[seg + 1]) + startTerm) * ((h * h) / 6.0d) + ((y1 * t) + (y0 * s));
                // Points past 255 are still stepped through, but only indexes below 256 are
                // written, and each value is clamped to 0..255.
                if (k < 256) {
                    y2[k] = (int) Math.round(value);
                    if (y2[k] < 0) {
                        y2[k] = 0;
                    }
                    if (y2[k] > 255) {
                        y2[k] = 255;
                    }
                }
                k++;
            }
            // After the last segment, y2 from the last x through 255 is held at the last y, which
            // also fills y2[255] when the last x is exactly 255.
            if (seg == pts.length - 2 && cC.x <= 255) {
                for (int k2 = cC.x; k2 < 256; k2++) {
                    if (k2 < 256) {
                        y2[k2] = Math.round(cC.y);
                        if (y2[k2] < 0) {
                            y2[k2] = 0;
                        }
                        if (y2[k2] > 255) {
                            y2[k2] = 255;
                        }
                    }
                }
            }
        }
    }
}
