package com.veltefen.bighealthjava.flutterpage;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Holds the one shared Flutter engine. It is started once, cached as "default_engine_id" for
 * FlutterStartActivity and FlutterFragment, and released by destroyEngine.
 */
public class FlutterTools {
    private static final String ENGINE_ID = "default_engine_id";

    public static FlutterEngine sFlutterEngine;

    private static String sInitRoute = "/";

    /**
     * Starts the shared engine on the last route set, unless it is already running.
     */
    public static void preWarmFlutterEngine(Context context) {
        if (sFlutterEngine == null) {
            sFlutterEngine = new FlutterEngine(context);
            sFlutterEngine.getNavigationChannel().setInitialRoute(sInitRoute);
            sFlutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
            FlutterEngineCache.getInstance().put(ENGINE_ID, sFlutterEngine);
        }
    }

    /**
     * Sends a running engine to the route; an engine started later begins on it.
     */
    public static void setInitRoute(String route) {
        sInitRoute = route;
        if (sFlutterEngine != null) {
            sFlutterEngine.getNavigationChannel().pushRoute(route);
        }
    }

    /**
     * Releases the shared engine and its channels; the next pre-warm starts a new one.
     */
    public static void destroyEngine() {
        if (sFlutterEngine != null) {
            sFlutterEngine.destroy();
            FlutterEngineCache.getInstance().remove(ENGINE_ID);
            sFlutterEngine = null;
        }
    }
}
