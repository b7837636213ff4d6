// Plain stand-in for Flutter's io.flutter.plugin.common.MethodChannel: the Flutter engine is not
// served.
package io.flutter.plugin.common;

/**
 * A named channel for method calls from the Dart side. Its handler is kept in the messenger under
 * the channel name.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    /** Handles calls arriving on the channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to one call. */
    public interface Result {
        void notImplemented();
    }
}
