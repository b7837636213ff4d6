// Plain stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger: the Flutter engine is a
// renderer and Dart runtime that is not served. Channels keep their handlers here by name.
package io.flutter.plugin.common;

/**
 * Holds the handler each channel registered under its name. A caller playing the Dart side looks
 * one up with getMessageHandler and calls it.
 */
public interface BinaryMessenger {
    /** Registers a channel's handler (a MethodCallHandler or StreamHandler); null removes it. */
    void setMessageHandler(String channel, Object handler);

    /** The handler registered under the channel name, or null. */
    Object getMessageHandler(String channel);
}
