// Stand-in for the ad SDK: no session and no device names are known.
package app.ads.targeting;

final class AppState {
    private static final AppState INSTANCE = new AppState();

    static AppState getInstance() {
        return INSTANCE;
    }

    static String getSessionId() {
        return "";
    }

    boolean hasName(String name) {
        return false;
    }

    static boolean matchesName(String name) {
        return false;
    }
}
