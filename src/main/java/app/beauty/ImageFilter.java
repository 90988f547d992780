package app.beauty;

/**
 * Base of the pixel filters: takes ARGB pixels, one int a pixel, row by row, and answers new ones.
 */
public abstract class ImageFilter {

    /**
     * src holds width times height pixels, first row first.
     */
    public abstract int[] filter(int[] src, int width, int height);
}
