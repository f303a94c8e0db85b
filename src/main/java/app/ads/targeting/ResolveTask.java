/*
 * Callable that defers a Resolver.resolve lookup of its key until call runs and returns that
 * result.
 */
package app.ads.targeting;

import java.util.concurrent.Callable;

final class ResolveTask implements Callable {
    final AdView2 owner;

    private final String key;

    ResolveTask(AdView2 owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final Object call() {
        return Resolver.resolve(key);
    }
}
