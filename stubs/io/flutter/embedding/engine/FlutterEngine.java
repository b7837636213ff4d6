// Plain stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine: the engine (renderer and
// Dart runtime) is not served. It holds the messenger and the route only.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;

/**
 * One engine: its messenger (channels' handlers by name) and its navigation route.
 */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final NavigationChannel navigationChannel = new NavigationChannel();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    /** Releases the engine: every channel handler is dropped. */
    public void destroy() {
        dartExecutor.clear();
    }
}
