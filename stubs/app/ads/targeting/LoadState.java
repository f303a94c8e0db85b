// Stand-in for the ad SDK: load states of an ad view.
package app.ads.targeting;

enum LoadState {
    NONE,
    LODING
}
