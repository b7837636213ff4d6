// Plain stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor: the Dart runtime is
// not served, so no Dart code runs; the executor only keeps the channels' handlers by name.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * The engine's messenger. Handlers registered by channels stay here until the engine is
 * destroyed.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /** Starts the Dart side; the stand-in has no Dart runtime, so nothing runs. */
    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
    }

    @Override
    public synchronized void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public synchronized Object getMessageHandler(String channel) {
        return handlers.get(channel);
    }

    /** Drops every handler when the engine is destroyed. */
    public synchronized void clear() {
        handlers.clear();
    }

    /** The Dart function an engine starts with. */
    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }
}
