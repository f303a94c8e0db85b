/*
 * Holds the shared state of an HTML ad view: a load state, request and size fields, timing stamps
 * and a Handler made at construction. Calling load marks the view as loading, clears the loaded
 * flag and load time, stamps the start time and posts a PageLoader. When that PageLoader later
 * runs, it hands the HTML to the loader field. Subclasses supply showing, layout, rendering and
 * expiry dates.
 */
package app.ads.targeting;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.widget.RelativeLayout;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// Base for ad views that load HTML content
abstract class AdView2 {
    protected HtmlLoader loader;
    protected AdRequest2 context;

    protected AdRequest2 request;
    protected AdRequest2 lastRequest;
    protected Map extras;
    protected Boolean loaded;
    protected Rect bounds;
    protected int width;
    protected int height;
    protected Date startTime;
    protected Date loadedAt;
    protected AdSdkConfig callback;
    protected Boolean paused;
    private LoadState state;
    private final Handler handler;

    AdView2(AdRequest2 request) {
        state = LoadState.NONE;
        extras = new HashMap();
        loaded = false;
        bounds = null;
        width = 0;
        height = 0;

        callback = null;
        paused = false;
        // new Handler() binds to the Looper of the constructing thread, so the view must be built
        // on a Looper thread and posted loads run on it.
        handler = new Handler();
        context = request;
    }

    abstract void show();

    abstract RelativeLayout createLayout(Activity activity);

    final void setState(LoadState state) {
        this.state = state;
    }

    final void load(AdContent data) {
        state = LoadState.LODING;
        loadedAt = null;
        loaded = false;
        startTime = new Date();
        // The page is not loaded inside this call; it loads when the handler runs the posted task.
        handler.post(new PageLoader(this, data));
    }

    final void setCallback(AdSdkConfig callback) {
        this.callback = callback;
    }

    abstract void render(AdRequest2 request, Rect size) throws AdException;

    abstract Date getExpireTime();

    abstract Date getLastUpdate();

    final LoadState getState() {
        return state;
    }

    final int getWidth() {
        return width;
    }

    final int getHeight() {
        return height;
    }
}
