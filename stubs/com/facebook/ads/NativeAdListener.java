/** Stand-in for the com.facebook.ads native ad callbacks: the load callbacks plus media download. */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
