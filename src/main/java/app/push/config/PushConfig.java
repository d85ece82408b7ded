package app.push.config;

/** A push config, known by its code. */
public class PushConfig {
    public final int code;

    public PushConfig(int code) {
        this.code = code;
    }
}
