// Stand-in for the ad SDK: an error with its code.
package app.ads.targeting;

final class AdException extends Exception {
    AdException(ErrorCode code) {
        super(code.name());
    }
}
