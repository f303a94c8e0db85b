// Stand-in for the ad SDK: an ad's HTML and asset path; no ad is fetched, so both are empty.
package app.ads.targeting;

final class AdContent {
    String getHtml() {
        return "";
    }

    String getAssetPath() {
        return "";
    }
}
