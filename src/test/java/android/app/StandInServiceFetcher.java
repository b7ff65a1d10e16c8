/*
 * Wraps a given object in a SystemServiceRegistry.StaticServiceFetcher whose createService returns
 * that object, so it can be registered under a getSystemService name.
 */
package android.app;

/**
 * Fetchers that hand out a stand-in under a getSystemService name, as the board's system service
 * registry does for the board's own services.
 */
public final class StandInServiceFetcher {
    private StandInServiceFetcher() {
    }

    /**
     * An anonymous StaticServiceFetcher, the kind Robolectric resets between tests.
     */
    public static Object of(Object service) {
        return new SystemServiceRegistry.StaticServiceFetcher<Object>() {
            @Override
            public Object createService() {
                // Returns the same instance on every call, including null if null was given.
                return service;
            }
        };
    }
}
