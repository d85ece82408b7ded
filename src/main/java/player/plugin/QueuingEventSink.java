/*
 * Wraps each success or error call in a runnable and adds it to a list. flush runs and clears that
 * list whenever a delegate is present, so once a sink is set each call passes through at once.
 */
package player.plugin;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the events sent while no sink listens and hands them on, in order, once a delegate is set.
 */
final class QueuingEventSink implements EventChannel.EventSink {
    private final List<Runnable> queue = new ArrayList<>();
    private EventChannel.EventSink delegate;

    /**
     * Passing null stops forwarding and later events wait. Example: two events sent before
     * listening both reach the sink here, in order.
     */
    void setDelegate(EventChannel.EventSink sink) {
        this.delegate = sink;
        flush();
    }

    @Override
    public void success(Object event) {
        enqueue(() -> delegate.success(event));
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        enqueue(() -> delegate.error(errorCode, errorMessage, errorDetails));
    }

    private void enqueue(Runnable event) {
        queue.add(event);
        flush();
    }

    private void flush() {
        if (delegate == null) {
            return;
        }
        for (Runnable event : queue) {
            event.run();
        }
        queue.clear();
    }
}
