// Stand-in for the ad SDK: registers no spot and shows no ad.
package app.ads.targeting;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public final class AdHost {
    // Set while an ad is showing; nothing is shown, so it stays null.
    AdSdkConfig callback;

    public static void init(Context context, String publisherId, String mediaId, String spotId) {
    }

    public static void registerSpot(Context context, String publisherId, String mediaId, String spotId) {
    }

    public static void prepare(String spotId) {
    }

    public static void start(String spotId) {
    }

    static void start() {
    }

    // The ad space is left empty.
    public static void show(Activity activity, String spotId, ViewGroup adSpace, AdSdkConfig config) {
    }

    public static void release() {
    }

    void setRunning(boolean running) {
    }
}
