/**
 * Stand-in for the image-loading library's lifecycle listener (sa.SizeCallback), written from what
 * app.target.ImageTarget overrides, with the nested callback its getSize answers.
 */
package sa;

public interface SizeCallback {

    void onStart();

    void onStop();

    void onDestroy();

    /** Receives a target's size in pixels. */
    interface SizeReadyCallback {
        void onSizeReady(int width, int height);
    }
}
