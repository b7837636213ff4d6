// Plain stand-in for Flutter's io.flutter.plugin.common.MethodCall: the Flutter engine is not
// served.
package io.flutter.plugin.common;

import java.util.Map;

/**
 * A call from the Dart side: the method name and its arguments (a Map when named arguments are
 * sent).
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument, or null when the arguments are not a Map or lack the key. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        return null;
    }
}
