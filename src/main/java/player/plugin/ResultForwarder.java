package player.plugin;

import io.flutter.plugin.common.BasicMessageChannel;
import metrica.AnalyticsReporter;
import messaging.MessageHandlers;

public final class ResultForwarder implements BasicMessageChannel.MessageHandler {
    public final Object target;

    public ResultForwarder(Object delegate) {
        this.target = delegate;
    }

    /**
     * The target must be an AnalyticsReporter, or this cast throws on every message.
     */
    @Override
    public final void onMessage(Object arg, BasicMessageChannel.Reply callback) {
        MessageHandlers.onMessage((AnalyticsReporter) target, arg, callback);
    }
}
