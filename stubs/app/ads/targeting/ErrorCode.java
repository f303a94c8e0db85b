// Stand-in for the ad SDK: error codes.
package app.ads.targeting;

enum ErrorCode {
    RESPONSE
}
