// Plain stand-in for Flutter's io.flutter.embedding.engine.FlutterEngineCache: the Flutter engine
// is not served.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Engines kept by id so screens can open on an engine that is already running.
 */
public class FlutterEngineCache {
    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();
    private final Map<String, FlutterEngine> engines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String engineId, FlutterEngine engine) {
        engines.put(engineId, engine);
    }

    public synchronized FlutterEngine get(String engineId) {
        return engines.get(engineId);
    }

    public synchronized void remove(String engineId) {
        engines.remove(engineId);
    }
}
