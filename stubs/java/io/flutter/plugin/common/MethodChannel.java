// Stand-in for the Flutter embedding's MethodChannel (not served by any registry): routes calls through the stand-in BinaryMessenger.
package io.flutter.plugin.common;

/** A named channel of method calls between the app and Dart, over a BinaryMessenger. */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Dart's calls on this channel go to handler from now on; null detaches the handler. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /**
     * Sends the call to Dart: the messenger's listener gets it as kind "invokeMethod" with the
     * MethodCall as payload. Every caller passes a null callback.
     */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, "invokeMethod", new MethodCall(method, arguments));
    }
}
