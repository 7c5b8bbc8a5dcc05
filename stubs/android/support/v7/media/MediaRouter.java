/*
 * Stand-in for the support library's MediaRouter (mediarouter-v7 is not served). It discovers no
 * device: scanning finds nothing, and the only routes are those a caller adds with addRoute (a
 * stand-in member; the real router gets them from route providers). Selecting a route tells the
 * callbacks whose selector matches it, and the route selected before is unselected.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MediaRouter {

    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

    private static final List<RouteInfo> ROUTES = new ArrayList<>();
    private static final List<CallbackRecord> CALLBACKS = new ArrayList<>();
    private static RouteInfo selectedRoute;

    private MediaRouter() {
    }

    public static MediaRouter getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        return new MediaRouter();
    }

    /**
     * The flags are ignored here, unlike the support library, where
     * CALLBACK_FLAG_PERFORM_ACTIVE_SCAN starts active discovery; a callback added again also gets
     * only the new selector, where the library merges it with the one it had.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        synchronized (MediaRouter.class) {
            removeCallback(callback);
            CALLBACKS.add(new CallbackRecord(selector, callback));
        }
    }

    public void removeCallback(Callback callback) {
        synchronized (MediaRouter.class) {
            for (int i = CALLBACKS.size() - 1; i >= 0; i--) {
                if (CALLBACKS.get(i).callback == callback) {
                    CALLBACKS.remove(i);
                }
            }
        }
    }

    /** Stand-in member: makes a route known, offering the given control categories. */
    public RouteInfo addRoute(String name, Bundle extras, String... controlCategories) {
        RouteInfo route = new RouteInfo(this, name, extras, Arrays.asList(controlCategories));
        synchronized (MediaRouter.class) {
            ROUTES.add(route);
        }
        return route;
    }

    void selectRoute(RouteInfo route) {
        RouteInfo previous;
        List<CallbackRecord> records;
        synchronized (MediaRouter.class) {
            if (route == selectedRoute || !ROUTES.contains(route)) {
                return;
            }
            previous = selectedRoute;
            selectedRoute = route;
            records = new ArrayList<>(CALLBACKS);
        }
        for (CallbackRecord record : records) {
            if (previous != null && record.selector.matches(previous.controlCategories)) {
                record.callback.onRouteUnselected(this, previous);
            }
        }
        for (CallbackRecord record : records) {
            if (record.selector.matches(route.controlCategories)) {
                record.callback.onRouteSelected(this, route);
            }
        }
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    public static final class RouteInfo {
        private final MediaRouter router;
        private final String name;
        private final Bundle extras;
        final List<String> controlCategories;

        RouteInfo(MediaRouter router, String name, Bundle extras, List<String> controlCategories) {
            this.router = router;
            this.name = name;
            this.extras = extras;
            this.controlCategories = controlCategories;
        }

        @Override
        public String toString() {
            return name;
        }

        public Bundle getExtras() {
            return extras;
        }

        public void select() {
            router.selectRoute(this);
        }
    }

    private static final class CallbackRecord {
        final MediaRouteSelector selector;
        final Callback callback;

        CallbackRecord(MediaRouteSelector selector, Callback callback) {
            this.selector = selector;
            this.callback = callback;
        }
    }
}
