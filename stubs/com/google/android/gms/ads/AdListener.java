// Stand-in for the ad SDK: listener for ad events; none are reported.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
