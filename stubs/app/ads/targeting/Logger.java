// Stand-in for the ad SDK: logs through android.util.Log.
package app.ads.targeting;

import android.util.Log;

final class Logger {
    private static final String TAG = "AdTargeting";

    static void error(String message, String where) {
        Log.e(TAG, where + ": " + message);
    }

    // The callers pass null; there is nothing to log then.
    static void debug(String message) {
        if (message != null) {
            Log.d(TAG, message);
        }
    }
}
