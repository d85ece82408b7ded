// Stand-in for the Flutter embedding's BasicMessageChannel (not served by any registry): routes messages through the stand-in BinaryMessenger.
package io.flutter.plugin.common;

/** A named channel of plain messages from Dart, each with one reply, over a BinaryMessenger. */
public class BasicMessageChannel {
    /** Handles one message from Dart and answers it through reply. */
    public interface MessageHandler {
        void onMessage(Object message, Reply reply);
    }

    /** Takes the answer to one message. */
    public interface Reply {
        void reply(Object reply);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public BasicMessageChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Dart's messages on this channel go to handler from now on; null detaches the handler. */
    public void setMessageHandler(MessageHandler handler) {
        messenger.setMessageHandler(name, handler);
    }
}
