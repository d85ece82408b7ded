package player.plugin;

import messaging.MessageApi;
import messaging.MessageHandlers;

public final class ResultForwarder implements f3.d_2 {
    public final Object target;

    public ResultForwarder(Object delegate) {
        this.target = delegate;
    }

    /**
     * The target must be a MessageApi, or this cast throws on every message.
     */
    @Override
    public final void a(Object arg, f3.e_2 callback) {
        MessageHandlers.onMessage((MessageApi) target, arg, callback);
    }
}
