// Plain stand-in for io.flutter.plugins.GeneratedPluginRegistrant, which the Flutter tool generates
// from the Dart package's plugins: the Flutter engine and its build are not served.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the Dart package's plugins on an engine; the stand-in engine has none.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
