// Stand-in for the ad SDK: display settings, kept but not used.
package app.ads.targeting;

public final class AdSdkConfig {
    private int option;
    private int displayType;

    public void setOption(int option) {
        this.option = option;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }
}
