// Stand-in for the Flutter embedding's method-call Result (not served by any registry): the answer to one method call.
package io.flutter.plugin.common;

/** Takes the one answer to a method call: a value, an error, or "no such method". */
public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
