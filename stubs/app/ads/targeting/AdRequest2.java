// Stand-in for the ad SDK: a request for an ad view; it carries nothing.
package app.ads.targeting;

final class AdRequest2 {
}
