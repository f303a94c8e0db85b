// Stand-in for the ad SDK: takes an ad's HTML page.
package app.ads.targeting;

interface HtmlLoader {
    void loadContent(String html, String baseUrl, String mimeType, String encoding);
}
