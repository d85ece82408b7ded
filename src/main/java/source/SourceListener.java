package source;

/** Listens to the transfers of a {@link Source}. */
public interface SourceListener {
}
