/*
 * Broadcast receiver that checks the AppState session id on each broadcast. With an empty id, a
 * host that has a callback is marked not running. With a non-empty id, the host is started if no
 * callback is set.
 */
package app.ads.targeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SessionReceiver extends BroadcastReceiver {
    final AdHost owner;

    SessionReceiver(AdHost adHost) {
        this.owner = adHost;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppState.getInstance();
        if (AppState.getSessionId().equals("")) {
            Logger.debug(null);
            if (this.owner.callback != null) {
                Logger.debug(null);
                this.owner.setRunning(false);
                return;
            }
            return;
        }
        Logger.debug(null);
        if (this.owner.callback == null) {
            Logger.debug(null);
            // start is static, so this call does not go through owner.
            AdHost.start();
        }
    }
}
