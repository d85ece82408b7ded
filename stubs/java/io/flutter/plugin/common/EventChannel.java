// Stand-in for the Flutter embedding's EventChannel (not served by any registry): a stream of events to Dart through the stand-in BinaryMessenger.
package io.flutter.plugin.common;

/** A named stream of events from the app to Dart, over a BinaryMessenger. */
public class EventChannel {
    /** Starts and stops the stream when Dart listens and cancels. */
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /** Where the app puts the stream's events. */
    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Dart's listen on this channel goes to handler from now on; null detaches it. */
    public void setStreamHandler(StreamHandler handler) {
        messenger.setStreamHandler(name, handler);
    }
}
