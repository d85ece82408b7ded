package source;

/** A source of media data. */
public interface Source {

    void addListener(SourceListener listener);
}
