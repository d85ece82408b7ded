package tracks;

/** The tracks of a selection, some of which may be excluded for a time. */
public interface RunnableSpecList {

    int length();

    boolean isExcluded(int index, long nowMs);
}
