package app.beauty;

/** Field warp filter settings and warp lines. */
public class FieldWarpFilter extends ImageFilter {

    public float strength = 1.0f;

    public WarpLine[] sourceFields;

    public WarpLine[] targetFields;

    public WarpLine[] warpedFields;

    /**
     * Linear interpolation truncated toward zero, e.g. pos 0.5 between 10 and 20 gives 15; pos
     * outside 0..1 extrapolates.
     */
    public static int lerp(float pos, int min, int max) {
        return (int)(min + (max - min) * pos);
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
         * Must be called after the end points change, since dx, dy and lengthSquared are cached,
         * e.g. (0,0)-(3,4) gives 3, 4 and 25.
         */
        public void computeDelta() {
            dx = x1 - x0;
            dy = y1 - y0;
            lengthSquared = dx * dx + dy * dy;
            // The square root is computed and discarded; only lengthSquared is kept.
            Math.sqrt(lengthSquared);
        }

        public int x0, y0, x1, y1;

        public int dx, dy;

        public float lengthSquared;

    }

}
