/*
 * Holds the warp settings and performs a line-pair warp on a row-major pixel array.
 * sourceFields[i] pairs with warpedFields[i], so sourceFields needs at least as many entries as
 * warpedFields. filter first refreshes each line's cached deltas and limits the work to the
 * bounding box of the warped lines. Inside that box it moves each pixel by a weighted blend of the
 * offsets from every pair.
 */
package app.beauty;

/** Field warp filter settings and warp lines. */
public class FieldWarpFilter extends ImageFilter {

    /**
     * Scales each pair's offset: 0 leaves every pixel in place, and 1 applies the full offset.
     */
    public float strength = 1.0f;

    public WarpLine[] sourceFields;

    public WarpLine[] targetFields;

    public WarpLine[] warpedFields;

    /**
     * Linear blend truncated by the int cast: pos 0.5 between 10 and 21 gives 15.5, then 15.
     */
    public static int lerp(float pos, int min, int max) {
        return (int)(min + (max - min) * pos);
    }

    /**
     * Field warp (line pairs): each pixel near the lines takes the source pixel that the warped
     * lines map it back to through the source lines, weighted by closeness to each line and
     * scaled by strength; pixels outside the lines' bounds stay as they are.
     */
    @Override
    public int[] filter(int[] src, int width, int height) {
        // Reading from src while writing to a clone keeps earlier writes from feeding later
        // samples. Pixels outside the box keep their values.
        int[] dst = src.clone();
        // The box starts inverted so the min and max calls shrink it onto the lines. With no lines
        // it stays empty, and the image is returned unchanged.
        int left = width, top = height, right = 0, bottom = 0;
        for (WarpLine line : warpedFields) {
            // dx, dy and lengthSquared are read below, so computeDelta must run first. Warped
            // lines are refreshed here and source lines in the next loop.
            line.computeDelta();
            left = Math.min(left, Math.min(line.x0, line.x1));
            right = Math.max(right, Math.max(line.x0, line.x1));
            top = Math.min(top, Math.min(line.y0, line.y1));
            bottom = Math.max(bottom, Math.max(line.y0, line.y1));
        }
        float[] lengths = new float[warpedFields.length], srcLengths = new float[warpedFields.length];
        for (int i = 0; i < warpedFields.length; i++) {
            sourceFields[i].computeDelta();
            lengths[i] = (float) Math.sqrt(warpedFields[i].lengthSquared);
            srcLengths[i] = (float) Math.sqrt(sourceFields[i].lengthSquared);
        }
        // Box bounds are clamped to the image, and right and bottom act as exclusive limits.
        for (int y = Math.max(0, top); y < Math.min(height, bottom); y++) {
            for (int x = Math.max(0, left); x < Math.min(width, right); x++) {
                float sumX = 0, sumY = 0, sumWeight = 0;
                for (int i = 0; i < warpedFields.length; i++) {
                    WarpLine dst1 = warpedFields[i], src1 = sourceFields[i];
                    // Skipping zero-length lines avoids dividing by zero. If every line is
                    // skipped, sumWeight stays 0 and the pixel keeps its copied value.
                    if (dst1.lengthSquared == 0) {
                        continue;
                    }
                    float length = lengths[i], srcLength = srcLengths[i];
                    // u is the position along the warped line (0 at the start, 1 at the end), and
                    // v is the signed perpendicular distance in pixels. Line (0,0)-(10,0) and
                    // pixel (5,3) give u = 50/100 = 0.5 and v = 30/10 = 3.
                    float u = ((x - dst1.x0) * dst1.dx + (y - dst1.y0) * dst1.dy) / dst1.lengthSquared;
                    float v = ((y - dst1.y0) * dst1.dx - (x - dst1.x0) * dst1.dy) / length;
                    // Replays the same u and v on the source line to find the matching source
                    // position.
                    float sx = src1.x0 + u * src1.dx - v * src1.dy / srcLength;
                    float sy = src1.y0 + u * src1.dy + v * src1.dx / srcLength;
                    // Past either end of the line the distance is to the nearer endpoint;
                    // otherwise it is |v|.
                    float distance = u < 0 ? (float) Math.hypot(x - dst1.x0, y - dst1.y0)
                            : u > 1 ? (float) Math.hypot(x - dst1.x1, y - dst1.y1) : Math.abs(v);
                    // Weight is (1/(4+d))², which is 1/16 on the line and 1/196 at ten pixels, so
                    // nearby lines dominate.
                    float weight = 1f / (4f + distance);
                    weight *= weight;
                    sumX += (sx - x) * strength * weight;
                    sumY += (sy - y) * strength * weight;
                    sumWeight += weight;
                }
                if (sumWeight > 0) {
                    // The averaged offset is rounded and clamped to the image, so the sample index
                    // always stays in range.
                    int sx = Math.round(x + sumX / sumWeight), sy = Math.round(y + sumY / sumWeight);
                    dst[y * width + x] = src[Math.max(0, Math.min(height - 1, sy)) * width + Math.max(0, Math.min(width - 1, sx))];
                }
            }
        }
        return dst;
    }

    public String toString() {
        return "Distort/Field Warp...";
    }

    /** A warp source or target field */
    public static class WarpLine {

        public WarpLine(int x0, int y0, int x1, int y1) {
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
        }

        /**
         * Caches dx, dy and the squared length from the current endpoints, and must be called
         * again after an endpoint moves.
         */
        public void computeDelta() {
            dx = x1 - x0;
            dy = y1 - y0;
            lengthSquared = dx * dx + dy * dy;
            Math.sqrt(lengthSquared);
        }

        public int x0, y0, x1, y1;

        public int dx, dy;

        public float lengthSquared;

    }

}
