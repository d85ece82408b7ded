// Stand-in for the Flutter embedding's MethodCall (not served by any registry): a method name and its arguments as plain Java objects.
package io.flutter.plugin.common;

import java.util.Map;

import org.json.JSONObject;

/** One call from Dart: the method's name and its arguments, passed as they are (no codec). */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        if (method == null) {
            throw new IllegalArgumentException("method is null");
        }
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The value under key when the arguments are a Map or a JSONObject (JSONObject.NULL gives
     * null); null when there are no arguments. Other arguments throw ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        if (arguments instanceof JSONObject) {
            Object value = ((JSONObject) arguments).opt(key);
            return value == JSONObject.NULL ? null : (T) value;
        }
        throw new ClassCastException("arguments are neither a Map nor a JSONObject: " + arguments.getClass());
    }
}
