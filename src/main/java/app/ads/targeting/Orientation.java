/*
 * Three orientation values an ad can take.
 */
package app.ads.targeting;

//广告方向
public enum Orientation {

    AUTO,

    PORTRAIT,

    LANDSCAPE
}
