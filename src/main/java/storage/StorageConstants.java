package storage;

public class StorageConstants {

    /**
     * Folder on external storage where saved photos go and which the creations screen lists.
     */
    public static String folderName = "BeautyCamera";

    /**
     * The longest side, in pixels, that the editor may load: maxSize, lowered when the free heap
     * cannot hold bitmapCount ARGB_8888 bitmaps (4 bytes a pixel) of that size.
     */
    public static int computeMaxSize(int bitmapCount, float maxSize) {
        Runtime runtime = Runtime.getRuntime();
        // Heap the VM may still grow into: the maximum minus what is in use now.
        long free = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        // Example: 64 MiB free and 2 bitmaps give sqrt(67108864 / 8) ≈ 2896 px. A count of 0 or
        // less counts as 1.
        double fit = Math.sqrt(free / (4.0 * Math.max(1, bitmapCount)));
        // Truncated to whole pixels; maxSize wins when memory allows more.
        return (int) Math.min(maxSize, fit);
    }

    /**
     * Nothing is cached here, so releasing only asks the VM to collect what the last screen left.
     */
    public static void releaseResources() {
        System.gc();
    }
}
