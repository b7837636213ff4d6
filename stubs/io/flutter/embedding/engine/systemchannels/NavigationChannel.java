// Plain stand-in for Flutter's io.flutter.embedding.engine.systemchannels.NavigationChannel: the
// Flutter engine is not served. It keeps the route the Dart side would show.
package io.flutter.embedding.engine.systemchannels;

/**
 * The engine's route: the initial one set before start, replaced by each pushed route.
 */
public class NavigationChannel {
    private String route = "/";

    public void setInitialRoute(String initialRoute) {
        route = initialRoute;
    }

    public void pushRoute(String route) {
        this.route = route;
    }

    /** The route the engine shows now. */
    public String getRoute() {
        return route;
    }
}
