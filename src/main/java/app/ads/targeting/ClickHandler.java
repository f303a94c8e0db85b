/*
 * Click listener that keeps its AdHolder, but whose onClick body takes no action.
 */
package app.ads.targeting;

import android.view.View;

final class ClickHandler implements android.view.View.OnClickListener {
    final AdHolder host;

    ClickHandler(AdHolder owner) {
        super();
        host = owner;
    }

    @Override
    public final void onClick(View view) {
    }
}
