// Stand-in for the Flutter embedding's MethodCallHandler (not served by any registry): handles calls that arrive on a MethodChannel.
package io.flutter.plugin.common;

/** Handles the method calls that Dart makes on one channel. */
public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
}
