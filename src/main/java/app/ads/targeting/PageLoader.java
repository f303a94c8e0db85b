/*
 * Task posted by AdView2.load that passes the content's HTML and asset path to the owner's loader
 * as UTF-8 text/html.
 */
package app.ads.targeting;

final class PageLoader implements Runnable {
    final AdView2 owner;
    private final AdContent data;

    PageLoader(AdView2 adView2, AdContent data) {
        this.owner = adView2;
        this.data = data;
    }

    @Override
    public final void run() {
        String html = data.getHtml();
        String assetPath = data.getAssetPath();
        // loader is read only when this runs, so it must be set before then.
        owner.loader.loadContent(html, assetPath, "text/html", "utf-8");
    }
}
