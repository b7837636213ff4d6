// Plain stand-in for Flutter's io.flutter.plugin.common.EventChannel: the Flutter engine is not
// served.
package io.flutter.plugin.common;

/**
 * A named channel that streams events to the Dart side. Its stream handler is kept in the
 * messenger under the channel name; a listener calls onListen with its own EventSink.
 */
public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    /** Starts and stops the stream when the Dart side listens or cancels. */
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /** Receives the events of one listener. */
    public interface EventSink {
        void success(Object event);
    }
}
