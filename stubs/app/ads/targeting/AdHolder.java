// Stand-in for the ad SDK: the holder a click handler is bound to; it holds nothing.
package app.ads.targeting;

final class AdHolder {
}
