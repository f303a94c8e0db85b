// Stand-in for the ad SDK: display settings; no ad is shown, so they are not kept.
package app.ads.targeting;

public final class AdSdkConfig {
    public void setOption(int option) {
    }

    public void setDisplayType(int displayType) {
    }
}
