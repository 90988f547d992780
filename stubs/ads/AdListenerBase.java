/** Stand-in for a banner ad listener: every callback does nothing unless overridden. */
package ads;

public abstract class AdListenerBase {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdFailed(int errorCode) {
    }

    public void onAdClosed() {
    }
}
