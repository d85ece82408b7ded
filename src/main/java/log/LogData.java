package log;

/** A named value logged beside a message. */
public final class LogData {
    private final String name;
    private final String value;

    public LogData(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
