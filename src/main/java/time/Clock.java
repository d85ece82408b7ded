package time;

/** The clock that the player reads. */
public final class Clock {
    public static final Clock DEFAULT = new Clock();

    private Clock() {
    }
}
