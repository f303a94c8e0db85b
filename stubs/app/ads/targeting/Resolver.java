// Stand-in for the ad SDK: there is nothing to resolve.
package app.ads.targeting;

final class Resolver {
    private Resolver() {
    }

    static Object resolve(String key) {
        return null;
    }
}
