// Stand-in for the Flutter embedding's BinaryMessenger (not served by any registry): routes channel traffic by channel name, with no codec.
package io.flutter.plugin.common;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The link between the app's channels and Dart, which the engine's Dart executor is. Channels
 * register their handlers here by name. The Dart side (a test, or the start) calls in with
 * invokeFromDart, sendFromDart and listen; everything the app sends to Dart goes to the
 * Listener. Values are passed as plain Java objects; all dispatch is synchronous on the caller's
 * thread.
 */
public class BinaryMessenger {
    /**
     * Gets what the app sends to Dart. kind and payload are one of: "invokeMethod" (a MethodCall);
     * "event" (the event) and "eventError" (a List [code, message, details]) from an
     * EventChannel's sink; and, for calls from Dart made without a callback, "success"
     * (the value), "error" (a List [code, message, details]), "notImplemented" (null) and
     * "reply" (a message's reply).
     */
    public interface Listener {
        void onOutgoing(String channel, String kind, Object payload);
    }

    private final Map<String, MethodCallHandler> methodHandlers = new ConcurrentHashMap<>();
    private final Map<String, BasicMessageChannel.MessageHandler> messageHandlers = new ConcurrentHashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new ConcurrentHashMap<>();
    private volatile Listener listener;

    /** The Dart executor is itself the messenger. */
    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /** What the app sends to Dart goes to listener from now on; null drops it. */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    void setMethodCallHandler(String channel, MethodCallHandler handler) {
        put(methodHandlers, channel, handler);
    }

    void setMessageHandler(String channel, BasicMessageChannel.MessageHandler handler) {
        put(messageHandlers, channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        put(streamHandlers, channel, handler);
    }

    void send(String channel, String kind, Object payload) {
        Listener current = listener;
        if (current != null) {
            current.onOutgoing(channel, kind, payload);
        }
    }

    /**
     * Dart calls method on channel. The answer goes to result, or to the listener when result is
     * null. No handler on the channel answers notImplemented(); a handler that throws answers
     * error("error", message, stack trace), as Flutter does.
     */
    public void invokeFromDart(String channel, String method, Object arguments, Result result) {
        Result target = result != null ? result : resultToListener(channel);
        MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            target.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), target);
        } catch (RuntimeException e) {
            Log.e("MethodChannel#" + channel, "Failed to handle method call", e);
            target.error("error", e.getMessage(), stackTrace(e));
        }
    }

    /**
     * Dart sends message on channel. The reply goes to reply, or to the listener as "reply" when
     * reply is null. No handler, or one that throws, replies null, as Flutter does.
     */
    public void sendFromDart(String channel, Object message, BasicMessageChannel.Reply reply) {
        BasicMessageChannel.Reply target = reply != null ? reply : value -> send(channel, "reply", value);
        BasicMessageChannel.MessageHandler handler = messageHandlers.get(channel);
        if (handler == null) {
            target.reply(null);
            return;
        }
        try {
            handler.onMessage(message, target);
        } catch (RuntimeException e) {
            Log.e("BasicMessageChannel#" + channel, "Failed to handle message", e);
            target.reply(null);
        }
    }

    /**
     * Dart listens on an event channel: its handler gets a sink whose events go to the listener.
     * False when no handler is set on the channel.
     */
    public boolean listen(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onListen(arguments, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                send(channel, "event", event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                send(channel, "eventError", Arrays.asList(errorCode, errorMessage, errorDetails));
            }
        });
        return true;
    }

    private Result resultToListener(String channel) {
        return new Result() {
            @Override
            public void success(Object result) {
                send(channel, "success", result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                send(channel, "error", Arrays.asList(errorCode, errorMessage, errorDetails));
            }

            @Override
            public void notImplemented() {
                send(channel, "notImplemented", null);
            }
        };
    }

    private static <H> void put(Map<String, H> handlers, String channel, H handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    private static String stackTrace(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
